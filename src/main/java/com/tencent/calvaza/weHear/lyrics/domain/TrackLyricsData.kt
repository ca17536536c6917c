/*
 * Bundles a track's STT model with its optional play status and render info.
 */
package com.tencent.calvaza.weHear.lyrics.domain

import com.tencent.calvaza.ds.player.RnGetPlayStatusResult
import com.tencent.calvaza.weHear.lyrics.entity.TrackSTTModel

class TrackLyricsData(
    val status: RnGetPlayStatusResult?,
    val model: TrackSTTModel,
    val renderInfo: TrackCurrentRenderInfo
)
