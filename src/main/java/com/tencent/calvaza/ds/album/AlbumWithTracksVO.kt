package com.tencent.calvaza.ds.album

/**
 * AlbumWithTracksVO 专辑信息和曲目列表.
 *
 */
data class AlbumWithTracksVO(
    val album: AlbumVO,
    val tracks: List<TrackVO>,
)
