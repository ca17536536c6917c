/*
 * Button handler for the buy-detail dialog that closes the dialog, then asks the presenter to play
 * the captured chapter with the arguments -1, true and false.
 */
package com.tencent.calvaza.lecture

import android.view.View

import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.pay.fragment.BookBuyDetailForPaidFragment

class BuyDialogClickAction1(private val chapter: Chapter, private val presenter: BookLecturePresenter) : BookBuyDetailForPaidFragment.OnDialogActionButtonClick {
    override fun onClick(dialog: BookBuyDetailForPaidFragment, button: View) {
        dialog.dismiss()
        presenter.playChapter(chapter, -1, true, false)
    }
}
