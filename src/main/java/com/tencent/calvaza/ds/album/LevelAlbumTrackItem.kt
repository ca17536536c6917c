/*
 * Kotlinx-serializable pair of strings forming each entry of LevelTracksInAlbum.trackList.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class LevelAlbumTrackItem(
    val trackInfo: String,
    val trackInfoExtra: String,
)
