/*
 * A close handler for the speed dialog. In TTS mode it maps the stored speed to a tick index and
 * logs that tick's event before hiding the dialog. In audio mode it only hides the dialog.
 */
package com.tencent.calvaza.lecture.view

import android.view.View

import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.view.BookLectureTTSSpeedDialogView
import com.tencent.calvaza.util.log.kvlog.KVLog

internal class SpeedSettingCloseAction(
        private val isTTS : Boolean,
        private val ttsSettingView: BookLectureTTSSpeedDialogView) : Function1<View, Unit>{
    override fun invoke(view: View) {
        if(isTTS){
            val index = BookLectureTTSSpeedDialogView.changeSpeedToTickIndex(TTSSetting.getInstance().speed, true)
            // Indices 0 to 4 each report their own speed event, and any other index is not logged.
            if (index == 0) {
                KVLog.AudioBook.Audio_Book_Speed_1.report()
            } else if (index == 1) {
                KVLog.AudioBook.Audio_Book_Speed_2.report()
            } else if (index == 2) {
                KVLog.AudioBook.Audio_Book_Speed_3.report()
            } else if (index == 3) {
                KVLog.AudioBook.Audio_Book_Speed_4.report()
            } else if (index == 4) {
                KVLog.AudioBook.Audio_Book_Speed_5.report()
            }
        }
        ttsSettingView.hide()
    }
}
