/*
 * Wraps a single response string, kept unchanged in the read-only resp property.
 */
package com.tencent.calvaza.ds.cos

class PutObjectResult(val resp: String)
