package com.tencent.calvaza.weHear.lyrics.domain

import com.tencent.calvaza.weHear.lyrics.entity.TrackSTTPosInfoNode

class LyricsRangeInfo(
    val isTTS: Boolean = false,
    val msPos: Long = -1,
    val rangeStart: Long = -1,
    val rangeEnd: Long = -1,
    var msPercent: Float = 0f,
    val currentNode: TrackSTTPosInfoNode,
    val renderInfo: TrackCurrentRenderInfo,
    val recalculate: () -> Unit
) {
    /**
     * True when the range is unset, empty or inverted, or lies wholly outside the current node's
     * span.
     */
    fun notMatch(): Boolean {
        return rangeStart < 0 || rangeEnd < 0 || rangeEnd <= rangeStart || rangeStart >= currentNode.posInfo.posEnd || rangeEnd <= currentNode.posInfo.posBegin
    }
}
