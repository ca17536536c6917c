/*
 * Serializable payload bundling a book's info, its albums, TTS voices and current selection with a
 * display title and tips.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.album.AlbumInfoWithExtra
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Because jumpType has a default, JSON that omits it still decodes, with jumpType left null.
 */
@Serializable
data class RnBookAlbums(
    val bookInfo: JsonObject?,
    val albums: List<AlbumInfoWithExtra>,
    val ttsVoices: List<JsonObject>,
    val selected: RnBookSelectedPlayItem,
    val showTitle: String,
    val showTips: String,
    val jumpType: Int? = null,
)
