/*
 * Serializable GET request data; every field defaults to empty or false except the JsonObject
 * standard, which callers must supply.
 */
package com.tencent.calvaza.ds.rn

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class RnHttpGetReq(
    val host: String = "",
    val path: String = "",
    val queries: Map<String, String> = emptyMap(),
    val standard: JsonObject,
    val sync: Boolean = false,
    val selectMode: Boolean = false,
) {
}
