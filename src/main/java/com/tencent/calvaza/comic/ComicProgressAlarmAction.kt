/*
 * Reacts to a synced reading-progress record by offering, in a dialog, to jump to the chapter and
 * offset it names. call drops the record when it is null, when the page container is scrolling,
 * when it is local-read progress, when its book version differs from the open book, or when it
 * points at the chapter already open; only then does showRestoreDialog run. The dialog lives in
 * the fragment's progressSyncDialog field, which also blocks a second dialog while one is showing.
 */
package com.tencent.calvaza.comic

import android.util.Log

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.customizeDomain.ProgressInfo
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.functions.Action1

internal class ComicProgressAlarmAction(private val fragment: ComicFragment) : Action1<ProgressInfo> {

    private fun showRestoreDialog(info: ProgressInfo) {
        if (fragment.progressSyncDialog != null) {
            return
        }
        // Records whose chapter the cursor cannot resolve are skipped, so confirming can never
        // jump to a chapter this reader does not know.
        if (fragment.mReaderCursor.getChapter(info.chapterUid) == null) {
            return
        }
        val summary = StringBuilder()
        if (info.summary != null) {
            summary.append(info.summary)
        }
        fragment.progressSyncDialog = QMUIDialog.MessageDialogBuilder(fragment.context)
                .setTitle(R.string.read_progress_alert_title)
                .setMessage(summary)
                .addAction(com.tencent.calvaza.aidl.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                    OsslogCollect.logReport(OsslogDefine.TTS.Reader_Click_Alert_CloseNewPoint)
                }
                .addAction(R.string.read_progress_alert_button_confirm) { dialog, _ ->
                    dialog.dismiss()
                    // Only the confirm button moves the reader; cancel leaves the position
                    // unchanged and just logs.
                    fragment.resetToChapterPage(info.chapterUid, info.chapterOffset)
                    OsslogCollect.logReport(OsslogDefine.TTS.Reader_Click_Alert_SkipToNewPoint)
                }
                .create()
        // Clearing the field on dismiss lets a later alarm show a new dialog; without it the null
        // check at the top would block every one after the first.
        fragment.progressSyncDialog?.setOnDismissListener { fragment.progressSyncDialog = null }
        fragment.progressSyncDialog?.showWithImmersiveCheck(fragment.baseFragmentActivity)
    }

    override fun call(info: ProgressInfo?) {
        WRLog.log(Log.DEBUG, fragment.TAG, "showReadProgressAlarm: info[$info], setting[${fragment.mReaderCursor.lastRead}], uid[${fragment.mReaderCursor.currentChapterUid}]")

        if (info == null) {
            return
        } else if (fragment.mReaderLayout.pageContainer.isScrolling()) {
            WRLog.log(Log.INFO, fragment.TAG, "showReadProgressAlarm scrolling")
            return
        } else if (info.type == ProgressInfo.Type.LOCAL_READ) {
            WRLog.log(Log.INFO, fragment.TAG, "showReadProgressAlarm local progress")
            return
        } else if (info.bookVersion != fragment.mBook.version) {
            WRLog.log(Log.INFO, fragment.TAG, "showReadProgressAlarm book version not equal")
            return
        } else if (fragment.mReaderCursor.currentChapterUid == info.chapterUid) {
            WRLog.log(Log.VERBOSE, fragment.TAG, "showReadProgressAlarm: remote and local chapter are the same")
            return
        }

        showRestoreDialog(info)
    }
}
