/*
 * Fastjson type token that keeps the List<HandWriteShape> generic type for parsing.
 */
package com.tencent.calvaza.reader.pencil

import com.alibaba.fastjson.TypeReference

class NetHandWriteShapeListTypeReference : TypeReference<List<HandWriteShape>>()
