/*
 * Doubly linked node pairing a TrackSTTPosInfo with its text; percent maps a playback time in ms
 * to progress within the node's start–end range.
 */
package com.tencent.calvaza.weHear.lyrics.entity

import com.tencent.calvaza.ds.album.TrackSTTPosInfo

class TrackSTTPosInfoNode(val posInfo: TrackSTTPosInfo, val text: String) {
    var next: TrackSTTPosInfoNode? = null
    var prev: TrackSTTPosInfoNode? = null

    // Playback progress within this node's time range, clamped to [0, 1]
    fun percent(ms: Long) = if (ms <= posInfo.msStart) {
        0f
    } else if (ms < posInfo.msEnd && posInfo.msEnd - posInfo.msStart > 0) {
        (ms.toFloat() - posInfo.msStart) / (posInfo.msEnd - posInfo.msStart)
    } else {
        // Also reached when the range has zero or negative length, which avoids dividing by zero.
        1f
    }

    override fun toString(): String {
        return "${posInfo.posBegin}-${posInfo.posEnd}"
    }
}
