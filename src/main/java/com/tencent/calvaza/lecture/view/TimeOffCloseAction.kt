/*
 * A close handler for the timer dialog: it logs the time-off option held by the shared deploy
 * instance, then hides the dialog.
 */
package com.tencent.calvaza.lecture.view

import android.view.View

import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.util.log.kvlog.KVLog

internal class TimeOffCloseAction(private val timeOffView: BookLectureTimeOffDialogView): Function1<View, Unit>{
    override fun invoke(view: View) {
        val deploy = LectureAndTTSTimeOffDeploy.getInstance()
        val timeOffIndex = deploy.getTimeOffIndex()
        // Indices 1 to 5 map to the chapter-end, 15, 30, 60 and 90 events, and any other value
        // logs nothing before the dialog is hidden.
        if (timeOffIndex == 1) {
            KVLog.AudioBook.Audio_Book_Timing_Chapter_End.report()
        } else if (timeOffIndex == 2) {
            KVLog.AudioBook.Audio_Book_Timing_15.report()
        } else if (timeOffIndex == 3) {
            KVLog.AudioBook.Audio_Book_Timing_30.report()
        } else if (timeOffIndex == 4) {
            KVLog.AudioBook.Audio_Book_Timing_60.report()
        } else if (timeOffIndex == 5) {
            KVLog.AudioBook.Audio_Book_Timing_90.report()
        }
        timeOffView.hide()
    }
}
