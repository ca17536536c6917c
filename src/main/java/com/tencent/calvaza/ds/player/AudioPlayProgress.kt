/*
 * Holds an audio position and total length as a PlayProgress value.
 */
package com.tencent.calvaza.ds.player

class AudioPlayProgress(
    val elapsed: Long,
    val duration: Long
) : PlayProgress {
    override fun toString(): String {
        return "AudioPlayProgress(elapsed=$elapsed, duration=$duration)"
    }
}
