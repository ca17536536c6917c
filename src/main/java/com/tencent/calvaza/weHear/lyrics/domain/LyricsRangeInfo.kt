/*
 * Describes one position range to draw against a lyrics node, together with its progress percent,
 * render info and a recalculate callback.
 */
package com.tencent.calvaza.weHear.lyrics.domain

import com.tencent.calvaza.weHear.lyrics.entity.TrackSTTPosInfoNode

class LyricsRangeInfo(
    val needAnimationFrame: Boolean = false,
    val fromPos: Long = -1,
    val toPos: Long = -1,
    val timestamp: Long = -1,
    var percent: Float = 0f,
    val node: TrackSTTPosInfoNode,
    val renderInfo: TrackCurrentRenderInfo,
    val recalculate: () -> Unit
) {
    /**
     * True when an end is negative, the range is empty or reversed, or it lies wholly outside the
     * node's span; e.g. 0..10 against node 10..20 fails since toPos <= posBegin.
     */
    fun notMatch(): Boolean {
        return fromPos < 0 || toPos < 0 || toPos <= fromPos || fromPos >= node.posInfo.posEnd || toPos <= node.posInfo.posBegin
    }
}
