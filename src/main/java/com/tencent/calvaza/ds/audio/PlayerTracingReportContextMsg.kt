/*
 * Serializable playback context for a tracing report; album and track may be null, player status
 * may not.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.album.AlbumInfo
import com.tencent.calvaza.ds.album.TrackInfo
import kotlinx.serialization.Serializable

@Serializable
data class PlayerTracingReportContextMsg(
    val albumInfo: AlbumInfo?,
    val trackInfo: TrackInfo?,
    val playerStatus: PlayerStatus
)
