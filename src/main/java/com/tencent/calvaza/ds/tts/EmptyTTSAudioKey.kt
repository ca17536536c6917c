/*
 * Supplies one shared TTSAudioKey, built from "" and false, whose log string is "empty".
 */
package com.tencent.calvaza.ds.tts

object EmptyTTSAudioKey : TTSAudioKey("", false) {
    override fun logStr(): String = "empty"
}
