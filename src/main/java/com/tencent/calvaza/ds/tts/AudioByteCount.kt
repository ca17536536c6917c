/*
 * Reports an AudioData's size as the length of its byte array.
 */
package com.tencent.calvaza.ds.tts

internal object AudioByteCount : (TTSAudioLoader.Companion.AudioData) -> Int {
    override fun invoke(it: TTSAudioLoader.Companion.AudioData): Int = it.bytes.size
}
