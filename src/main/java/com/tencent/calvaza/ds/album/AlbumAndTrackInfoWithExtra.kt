/*
 * Holds album and track data, plus an extra JSON object for each, and can be serialized with
 * kotlinx.serialization.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class AlbumAndTrackInfoWithExtra(
    val albumInfo: JsonObject,
    val albumInfoExtra: JsonObject,
    val trackInfo: JsonObject,
    val trackInfoExtra: JsonObject,
)
