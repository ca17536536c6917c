package com.tencent.calvaza.lecture.view

import com.tencent.calvaza.tts.TTSPlayer
import com.tencent.calvaza.tts.TTSSetting

internal class SpeedChangeAndResumeAction(
        private val selectRunnable: SpeedSelectRunnable,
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
