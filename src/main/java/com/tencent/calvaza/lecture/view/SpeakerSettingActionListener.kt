/*
 * Handles the TTS speaker dialog for a lecture view. A selected index is mapped to a voice type
 * and saved to the TTS setting. A TTS player that is playing or paused is stopped and then put
 * back in its former state, so the new voice takes effect. The handler then updates the lecture
 * header's info text, logs a male or female voice event, and hides the dialog.
 */
package com.tencent.calvaza.lecture.view

import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.TTSVoiceMap
import com.tencent.calvaza.tts.view.TTSSpeakerSettingDialogView
import com.tencent.calvaza.util.log.kvlog.KVLog

internal class SpeakerSettingActionListener(
        private val speakerView: TTSSpeakerSettingDialogView,
        private val bookLectureView: BookLectureView,
        private val currentBook: Book) : TTSSpeakerSettingDialogView.ActionListener {
    override fun setSpeaker(speaker: Int) {
        bookLectureView.mSpeaker = speaker
    }

    override val book: Book get() {
        return currentBook
    }

    override fun onSelectSpeaker(index: Int) {
        // The index is compared directly with the stored speaker value, and on a match the method
        // returns without logging and leaves the dialog open.
        if (index == TTSSetting.getInstance().speaker) {
            return
        }
        speakerView.post {
            val speakers = TTSVoiceMap.getSpeakers(currentBook)
            // An index past the end falls back to the last speaker.
            val speaker = speakers.getOrElse(index, { speakers.last() })
            val voiceType = TTSVoiceMap.getType(speaker)
            TTSSetting.getInstance().speaker = voiceType

            val player = TTSSetting.getInstance().playingTTSPlay
            if (player != null
                    && (player.isPlaying || player.state === AudioPlayState.Paused)) {
                // This is read before the stop, so the completion callback can restore whichever
                // state the player had.
                val playing = player.isPlaying
                // restore the previous play state once the voice has been switched
                player.stopForChange {
                    if (playing) {
                        player.startForChange()
                    } else {
                        player.pauseForChange()
                    }
                }
            }
            bookLectureView.mSpeaker = voiceType
            bookLectureView.mHeadView.infoView.setText(bookLectureView.generateInfoSp("${TTSVoiceMap.getName(voiceType)} ", true, null))

            // The event depends on whether the current voice type's name contains the female-voice
            // text; any other name is logged as male.
            if (TTSVoiceMap.getName(TTSVoiceMap.getVoiceType()).contains("女声")) {
                KVLog.AudioBook.Audio_Book_Voice_Female.report()
            } else {
                KVLog.AudioBook.Audio_Book_Voice_Male.report()
            }
            speakerView.hide()
        }
    }
}
