/*
 * Holds the player state that lyric rendering uses to work out the current playback position.
 */
package com.tencent.calvaza.weHear.lyrics.domain

import android.os.SystemClock
import com.tencent.calvaza.ds.player.RnPlayerStatus

class TrackCurrentRenderInfo {
    var lastPositionUpdateTime = 0L
    var msPos: Long = 0
    var usePlayRange = false
    var state: RnPlayerStatus = RnPlayerStatus.stop
    var speed =1f
    var duration = -1L
    var version = SystemClock.elapsedRealtime()

    /**
     * While playing, the time since the last update is added, scaled by speed: msPos 1000, 500 ms
     * later at speed 1.5 gives 1750.
     */
    val currentMsPos:Long
        get() {
            return if (state == RnPlayerStatus.playing) {
                (msPos + (SystemClock.elapsedRealtime() - lastPositionUpdateTime)*speed).toLong()
            } else msPos
        }

    /**
     * version and usePlayRange are not compared.
     */
    fun isSame(other: TrackCurrentRenderInfo?): Boolean {
        return (other!=null &&
                state == other.state &&
                lastPositionUpdateTime == other.lastPositionUpdateTime &&
                msPos == other.msPos &&
                speed == other.speed &&
                duration == other.duration
                )
    }
}
