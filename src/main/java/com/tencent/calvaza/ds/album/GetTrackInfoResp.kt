/*
 * Carries track info as raw JSON objects; missing extra info defaults to null and missing users to
 * an empty list.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class GetTrackInfoResp(
    val trackInfo: JsonObject,
    val trackInfoExtra: JsonObject? = null,
    val users: List<JsonObject> = emptyList(),
)
