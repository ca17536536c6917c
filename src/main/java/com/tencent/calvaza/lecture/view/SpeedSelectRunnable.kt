/*
 * Applies a chosen TTS speed. A TTS player that is playing or paused is stopped first, and
 * SpeedChangeAndResumeAction then stores the speed and restores the earlier state. Otherwise the
 * speed is saved and the displayed duration is refreshed at once.
 */
package com.tencent.calvaza.lecture.view

import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.tts.TTSSetting

internal class SpeedSelectRunnable(
        val callback: SpeedSettingCallback,
        val speed: Float) : Runnable {
    override fun run() {
        val player = TTSSetting.getInstance().playingTTSPlay
        if (player != null
                && (player.isPlaying || player.state === AudioPlayState.Paused)) {
            val playing = player.isPlaying
            player.stopForChange(SpeedChangeAndResumeAction(this, playing, player))
        } else {
            TTSSetting.getInstance().speed = speed.toInt()
            callback.bookLectureView.mHeadView.bookLecturePlayerControlView.updateDuration()
        }
    }
}
