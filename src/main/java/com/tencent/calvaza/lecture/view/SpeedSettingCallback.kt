/*
 * Reacts to a speed picked in the lecture speed dialog, along separate TTS and recorded-audio
 * paths, and both paths update the dialog's view first.
 */
package com.tencent.calvaza.lecture.view

import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.view.BookLectureTTSSpeedDialogView

class SpeedSettingCallback(
        val bookLectureView: BookLectureView,
        private val isTTS : Boolean,
        val ttsSettingView: BookLectureTTSSpeedDialogView) : BookLectureTTSSpeedDialogView.TTSSettingListener {
    override fun onSelectSpeed(speed: Float) {
        if(isTTS){
            bookLectureView.updateSpeedSettingView(speed, isTTS)
            // The TTS speed is stored as an Int, so the float is truncated before the comparison:
            // 1.5 matches a stored 1 and returns.
            if (speed.toInt() == TTSSetting.getInstance().speed) {
                return
            }
            // The switch is posted to the dialog view, so the player switch runs after this
            // callback returns.
            ttsSettingView.post(SpeedSelectRunnable(this, speed))
        }else{
            bookLectureView.updateSpeedSettingView(speed, false)
            if(speed == AccountSettingManager.getInstance().audioPlaySpeed){
                return
            }
            AccountSettingManager.getInstance().audioPlaySpeed = speed
            // The live audio player gets the new speed only when TTS is not the one playing.
            if(AudioPlayService.isGlobalPlaying() && !TTSSetting.getInstance().isPlaying){
                AudioPlayService.getCurAudioPlayer()?.speed = speed
            }
            bookLectureView.mHeadView.bookLecturePlayerControlView.updateDuration()
        }
    }
}
