/*
 * Defines the shared player contract. Every member has a no-op or fixed default: idle state, zero
 * progress, speed 1, needReset true, and seekTo returning false. Implementations and wrappers
 * override only what they support.
 */
package com.tencent.calvaza.audio.player

interface AudioPlayer {
    val isPlaying: Boolean
        get() = false

    val elapsed: Int
        get() = 0

    val state: AudioPlayState
        get() = AudioPlayState.Idle

    fun start() { }

    fun pause() { }

    fun release() { }

    fun stop() { }

    fun seekTo(duration: Long): Boolean {
        return false
    }

    fun addStateListener(tag: String, l: PlayStateListener) { }

    fun removeStateListener(tag: String) { }

    open fun setVolume(gain: Float) { }

    open var speed: Float
        get() = 1f
        set(speed) { }

    open fun needReset():Boolean {
        return true
    }
    open val playPercent: Float
        get() = 0f

    open fun foreBack() {

    }

    open fun foreAhead() {

    }
}
