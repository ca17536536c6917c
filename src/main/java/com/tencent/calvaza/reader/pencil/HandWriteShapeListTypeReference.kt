/*
 * Fastjson type token for parsing a JSON array into List<HandWriteShape>.
 */
package com.tencent.calvaza.reader.pencil

import com.alibaba.fastjson.TypeReference

class HandWriteShapeListTypeReference : TypeReference<List<HandWriteShape>>()
