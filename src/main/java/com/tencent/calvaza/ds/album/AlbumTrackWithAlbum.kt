package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

/**
 * A track with its album, as kept for the download queue; uuid is the context of the track's
 * download (null before one was started), so a track already being downloaded is not queued again.
 */
@Serializable
data class AlbumTrackWithAlbum(
    val track: TrackInfo,
    val album: AlbumInfo,
    val uuid: String? = null,
)
