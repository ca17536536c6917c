/*
 * Serializable pair of JSON objects: a track's info and its separate extra info.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class TrackInfoWithExtra(
    val trackInfo: JsonObject,
    val trackInfoExtra: JsonObject,
)
