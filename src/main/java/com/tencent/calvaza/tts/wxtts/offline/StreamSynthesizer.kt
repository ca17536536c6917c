/*
 * Contract for an engine that renders text to bytes and reports the result through callbacks.
 */
package com.tencent.calvaza.tts.wxtts.offline

interface StreamSynthesizer {
    fun prepare()
    fun start(text: String, onFinish: (ByteArray, String) -> Unit, onError: (() -> Unit)? = null)
    val sampleRate: Int
    val isInit: Boolean

    fun reset()
}
