/*
 * Listener for speech playback lifecycle events, each keyed by a possibly null utterance id.
 */
package com.tencent.calvaza.tts

interface TTSCallBack {
    fun onStart(utteranceId: String?)

    fun onProgress(utteranceId: String?, progress: Int)

    fun onStop(utteranceId: String?)

    fun onPause(utteranceId: String?)

    fun onResume(utteranceId: String?)

    fun onError(utteranceId: String?, error: String)
}
