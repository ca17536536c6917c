/*
 * Wraps a list of untyped JSON objects; a missing data field decodes as an empty list.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class BookInfoList(
    val data: List<JsonObject> = emptyList()
)
