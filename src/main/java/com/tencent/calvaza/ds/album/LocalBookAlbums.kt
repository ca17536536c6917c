/*
 * Serializable holder for a book's album ids, its paid subset, optional album and track ids, and
 * raw TTS voice JSON.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only the last three properties have defaults, so only those may be left out when decoding.
 */
@Serializable
data class LocalBookAlbums(
    val albums: List<String>,
    val paidAlbums: Set<String>,
    val albumId: String?,
    val trackId: String?,
    val ttsVoices: List<JsonObject>,
    val showTitle: String = "",
    val showTips: String = "",
    val jumpType: Int? = null,
)
