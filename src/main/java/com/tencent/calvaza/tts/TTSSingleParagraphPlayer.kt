/*
 * Plays only the current audio item's lectureTips text through the TTS engine. `start` marks the
 * player Loading and speaks the tips. While speaking, both Playing and Loading are reported as
 * Loading, and isPlaying is true only in that state. When progress reaches the tips' length, the
 * tips are cleared and finishLectureTips is set, so a later `start` does nothing. Pause and stop
 * both stop with startImmediately set.
 */
package com.tencent.calvaza.tts

import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.util.WRLog

@StabilityInferred(parameters = 0)
class TTSSingleParagraphPlayer : TTSPlayer() {
    private val TAG = "TTSSingleParagraphPlayer"

    override val elapsed: Int get() {
        return super.elapsed
    }

    /**
     * Maps Playing onto Loading, so observers see this player as loading for the whole utterance.
     */
    override val state: AudioPlayState get() {
        return if (mState == AudioPlayState.Playing || mState == AudioPlayState.Loading) {
            AudioPlayState.Loading
        } else {
            super.state
        }
    }

    override val isPlaying: Boolean get() {
        return state == AudioPlayState.Loading
    }

    override fun onProgress(utteranceId: String?, progressNumber: Int) {
        // Progress is compared with the text length. For example, 12-character tips finish when
        // progressNumber is 12. Clearing the text also turns a later `start` into a no-op.
        if (currentAudioItem.lectureTips.isNotEmpty() && progressNumber == currentAudioItem.lectureTips.length) {
            currentAudioItem.lectureTips = ""
            currentAudioItem.finishLectureTips = true
            notifyStateChanged(5, "finish")
        }
    }

    override fun onStart(utteranceId: String?) {
        WRLog.tts(Log.DEBUG, TAG, "onStart: " + currentAudioItem + ".preTips, utteranceId: " + utteranceId)
    }

    override fun onStop(utteranceId: String?) {
        WRLog.tts(Log.DEBUG, TAG, "onStop:" + currentAudioItem + ", utteranceId: " + utteranceId)
    }

    /**
     * Pause keeps no position; it stops just as `stop()` does.
     */
    override fun pause() {
        currentAudioItem.lectureTips
        stop(true)
    }

    override fun start() {
        val text = currentAudioItem.lectureTips
        WRLog.tts(Log.DEBUG, TAG, "start play lectureTips: $currentAudioItem")
        // Empty tips leave state and callbacks unchanged. Otherwise the callback is set to this
        // player before speaking, so its onProgress sees the utterance.
        if (text.isNotEmpty()) {
            notifyStateChanged(1, null)
            mProxy?.callBack = this
            mState = AudioPlayState.Loading
            speak(text)
        }
    }

    override fun stop(startImmediately: Boolean) {
        super.stop(startImmediately)
    }

    override fun stop() {
        stop(true)
    }
}
