/*
 * Serializable response holding raw JSON track extras and typed progress entries; either list
 * decodes as empty when its field is missing.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class TrackExtraResp(
    val trackInfoExtra: List<JsonObject> = emptyList(),
    val trackProgress: List<TrackProgressTO> = emptyList()
)
