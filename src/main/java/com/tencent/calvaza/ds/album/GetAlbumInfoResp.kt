/*
 * Decoded album response; album data stays raw JSON, and users defaults to empty when absent.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class GetAlbumInfoResp(
    val albumInfo: JsonObject,
    val albumInfoExtra: JsonObject,
    val users: List<JsonObject> = emptyList()
)
