/*
 * Requests a TTS token; any Throwable, cancellation included, is logged and swallowed, so the call
 * returns normally even when fetching fails.
 */
package com.tencent.calvaza.audio.view

import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.util.WRLog

internal suspend fun loadTtsToken() {
    try {
        TTSService.getToken()
    } catch (cause: Throwable) {
        WRLog.log(5, "AudioPlayGlobalButton", "onShow: load token failed", cause)
    }
}
