/*
 * A lazily created single no-op player whose state reports Stop instead of Idle.
 */
package com.tencent.calvaza.audio.player

class EmptyPlayer private constructor(): AudioPlayer {
    companion object {
        @JvmStatic
        val INSTANCE: EmptyPlayer by lazy { EmptyPlayer() }
    }
    override val state: AudioPlayState
        get() = AudioPlayState.Stop
}
