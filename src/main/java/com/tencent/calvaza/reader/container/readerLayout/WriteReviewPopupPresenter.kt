/*
 * Lets an implementing class run a write-review popup that it supplies. The default methods set
 * the popup's secret flag, or configure and then show it. updateReviewPopupHint is an empty hook
 * that showWriteReviewPopup calls during setup.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.view.View
import android.widget.PopupWindow

import com.tencent.calvaza.reader.container.view.WriteReviewPopup

interface WriteReviewPopupPresenter {

    val mWriteReviewPopup: WriteReviewPopup

    fun setPopupSecret(isSecret: Boolean) {
        mWriteReviewPopup.secret = isSecret
    }

    fun showWriteReviewPopup(
            attachView: View, abs: String?, draftKey: String, needBg: Boolean, sendActionListener: ((String, Int, Boolean) -> Unit)?,
            dismissListener: PopupWindow.OnDismissListener?
    ) {
        // The listeners, summary text, draft key and background flag are all assigned before show,
        // so the popup opens with them already in place.
        mWriteReviewPopup.apply {
            onSendReview = sendActionListener
            onDismiss(dismissListener)
            this.abs = abs
            showRepost = false
            this@WriteReviewPopupPresenter.updateReviewPopupHint()
            this.draftKey = draftKey
            windowBg = needBg
            show(attachView)
        }
    }

    /**
     * Empty by default; implementers may override it to adjust the hint before the popup is shown.
     */
    fun updateReviewPopupHint() {

    }

}
