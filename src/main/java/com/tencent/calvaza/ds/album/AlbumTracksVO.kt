/*
 * Plain holder, not serializable, grouping one album with its track list and a set of paid-track
 * strings.
 */
package com.tencent.calvaza.ds.album

data class AlbumTracksVO(
    val album: AlbumInfo,
    val trackList: List<TrackInfo>,
    val paidTracks: Set<String>,
)
