/*
 * Contract for a speech engine that preloads and plays a TTSBag with pause, resume and stop,
 * exposes volume, voice and play progress, and reports events through callBack.
 */
package com.tencent.calvaza.tts

import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.tts.model.TTSBag

interface TTSInterface {
    var callBack: TTSCallBack?
    var volume: Int
    var ttsVoice: TTSVoice
    val playPercent: Float

    fun setLogger(logger: Logger)
    fun preload(bag: TTSBag, mpListType: MpListType?, playAfterPreLoad: Boolean)
    fun checkPreload(utteranceId: String): Boolean
    fun start(bag: TTSBag, mpListType: MpListType?, from: String, voice: TTSVoice?, onPrepared: (() -> Unit)? = null)
    fun resume()
    fun pause()
    fun stop(startImmediately: Boolean)
    fun stopForChange(onStop: (() -> Unit)? = null)
    fun release()
    fun init()
}
