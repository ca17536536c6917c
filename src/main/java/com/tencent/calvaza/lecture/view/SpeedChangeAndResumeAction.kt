package com.tencent.calvaza.lecture.view

import com.tencent.calvaza.tts.TTSPlayer
import com.tencent.calvaza.tts.TTSSetting

internal class SpeedChangeAndResumeAction(
        val selectRunnable: SpeedSelectRunnable,
        private val isPlaying: Boolean,
        private val player: TTSPlayer) : Function0<Unit> {

    override fun invoke() {
        // Runs as the stopForChange callback. The speed is truncated, so 1.5 is stored as 1 before
        // the player resumes.
        TTSSetting.getInstance().speed = selectRunnable.speed.toInt()

        if (isPlaying) {
            player.startForChange()
        } else {
            player.pauseForChange()
        }

        selectRunnable.callback.ttsSettingView.post(SpeedChangeRefresh(this))
    }
}

/**
 * Posted to the speed dialog once the player has been stopped and resumed at the new TTS speed:
 * the lecture header's player control then shows the duration at that speed, as a speed change
 * without a playing player does at once.
 */
internal class SpeedChangeRefresh(private val action: SpeedChangeAndResumeAction) : Runnable {
    override fun run() {
        action.selectRunnable.callback.bookLectureView.mHeadView.bookLecturePlayerControlView.updateDuration()
    }
}
