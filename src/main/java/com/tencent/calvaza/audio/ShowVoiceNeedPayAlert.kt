/*
 * Passes the voice to TTSAlertVoiceLoader.playVoiceNeedPayAlert and does nothing else.
 */
package com.tencent.calvaza.audio

import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.tts.TTSAlertVoiceLoader

internal suspend fun applyGlobalTTSVoice(voice: TTSVoice) {
    TTSAlertVoiceLoader.playVoiceNeedPayAlert(voice)
}
