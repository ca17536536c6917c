/*
 * Serializable album payload: an ordered track list, two album strings and two duplicate-free
 * string sets.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class LevelTracksInAlbum(
    val trackList: List<LevelAlbumTrackItem>,
    val users: Set<String>,
    val albumInfoExtra: String,
    val albumInfo: String,
    val paidTracks: Set<String>
)
