/*
 * A close handler for the speaker dialog: it logs whether the current voice's name is female or
 * male, then hides the dialog.
 */
package com.tencent.calvaza.lecture.view

import android.view.View

import com.tencent.calvaza.tts.TTSVoiceMap
import com.tencent.calvaza.tts.view.TTSSpeakerSettingDialogView
import com.tencent.calvaza.util.log.kvlog.KVLog

class SpeakerSettingCloseAction(private val speakerView: TTSSpeakerSettingDialogView): Function1<View, Unit>{
    override fun invoke(view: View) {
        if (TTSVoiceMap.getName(TTSVoiceMap.getVoiceType()).contains("女声")) {
            KVLog.AudioBook.Audio_Book_Voice_Female.report()
        } else {
            KVLog.AudioBook.Audio_Book_Voice_Male.report()
        }
        speakerView.hide()
    }
}
