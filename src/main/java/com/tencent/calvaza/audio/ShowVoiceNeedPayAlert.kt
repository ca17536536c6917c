package com.tencent.calvaza.audio

import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.tts.TTSAlertVoiceLoader

/**
 * Suspends while TTSAlertVoiceLoader plays the pay-required alert for this voice.
 */
internal suspend fun showVoiceNeedPayAlert(voice: TTSVoice) {
    TTSAlertVoiceLoader.playVoiceNeedPayAlert(voice)
}
