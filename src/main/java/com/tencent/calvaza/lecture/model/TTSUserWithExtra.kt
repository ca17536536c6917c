/*
 * Returns the voice that TTSService.blockingGetTTSVoice gives, through a static helper that keeps
 * no state.
 */
package com.tencent.calvaza.lecture.model

import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.tts.TTSService

class TTSUserWithExtra {
    companion object {
        fun useVoice(): TTSVoice {
           return TTSService.blockingGetTTSVoice()
        }
    }
}
