/*
 * Supplies a no-op AudioPlayUi for callers that need a UI object but display nothing: every
 * callback is ignored, the audio id is empty and the key is 0.
 */
package com.tencent.calvaza.lecture.tools

import com.tencent.calvaza.audio.player.AudioPlayUi

object UITools {
    fun getEmptyAudioUi(): AudioPlayUi {
        return object : AudioPlayUi {

            override fun loading(elapsedInMill: Int) {
                // ignore
            }

            override fun start(elapsedInMill: Int) {
                // ignore
            }

            override fun stop() {
                // ignore
            }

            override fun getAudioId(): String {
                return ""
            }

            /**
             * The id is dropped, so getAudioId still returns an empty string after this call.
             */
            override fun setAudioId(audioId: String?) {
                // ignore
            }

            override fun getKey(): Int = 0

            override fun onPaused(elapsedInMill: Int) {
                // ignore
            }

        }
    }
}
