/*
 * Handles the result of submitting a missing-book report. The Rx subscriber dismisses the progress
 * tip dialog on both success and error, then shows a success or failure toast. Only a successful
 * BooleanResult also dismisses the input dialog, so on failure or error the dialog stays open with
 * the entered text. onCompleted does nothing.
 */
package com.tencent.calvaza.storeSearch.fragment

import android.util.Log
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import rx.Subscriber

class BookSubscribeSubscriber(
    private val tipDialog: QMUITipDialog,
    private val fragment: SearchFragment,
    private val title: String,
    private val author: String,
    private val dialog: QMUIDialog
): Subscriber<BooleanResult>() {
    override fun onCompleted() {

    }

    override fun onError(throwable: Throwable) {
        tipDialog.dismiss()
        // Logs the title and author with the throwable at debug level under the fragment's tag.
        WRLog.log(Log.DEBUG, fragment.TAG, "NotFound book fail:$title;$author", throwable)
        Toasts.s(R.string.bookstore_search_feedback_fail_tips)
    }

    override fun onNext(booleanResult: BooleanResult) {
        tipDialog.dismiss()
        if (booleanResult.isSuccess) {
            /*
            提交成功toast
             */
            Toasts.s(R.string.bookstore_search_feedback_tips)
            dialog.dismiss()
        } else {
            WRLog.log(Log.DEBUG, fragment.TAG, "NotFound fail?")
            Toasts.s(R.string.bookstore_search_feedback_fail_tips)
        }
    }

}
