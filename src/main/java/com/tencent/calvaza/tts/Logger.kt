package com.tencent.calvaza.tts

import android.util.Log
import com.tencent.calvaza.util.WRLog

/**
 * Where a TTS engine writes its trace lines (set through TTSInterface.setLogger). The default
 * writes them to the app log at INFO level, so `object : Logger {}` is a working logger.
 */
interface Logger {
    fun log(tag: String, msg: String) {
        WRLog.log(Log.INFO, tag, msg)
    }
}
