/*
 * Returns the AudioPlayer that WRAudioManager creates for the buy-guide asset under the audio
 * folder, joined with the file separator.
 */
package com.tencent.calvaza.lecture.audio

import com.tencent.calvaza.audio.WRAudioManager
import com.tencent.calvaza.audio.player.AudioPlayer

import java.io.File

internal object GuidePlayerFactory: Function0<AudioPlayer> {
    override fun invoke(): AudioPlayer {
        return WRAudioManager.createAssetPlayer("audio" + File.separator + "audio_buy_guide.m4a")
    }
}
