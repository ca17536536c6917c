/*
 * Fixed GainStorage: the gain is always 1.0, saveGain discards its input, and increaseBuffer
 * always returns true.
 */
package com.tencent.calvaza.tts.wxtts

import com.tencent.calvaza.audio.player.track.GainStorage

object TTSGain : GainStorage{
    override fun getGain(): Float {
        return 1.0f
    }

    override fun saveGain(gain: Float) {

    }

    override fun increaseBuffer(): Boolean {
        return true
    }
}
