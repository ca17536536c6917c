/*
 * Holds a response's data array as raw JSON objects, so a missing data field decodes to an empty
 * list.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class ListDataResp(
    val data: List<JsonObject> = emptyList(),
)
