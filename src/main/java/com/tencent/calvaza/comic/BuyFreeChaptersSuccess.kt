package com.tencent.calvaza.comic

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.calvaza.comic.ComicFragment.ReaderActionHandler
import com.tencent.calvaza.util.Toasts

/**
 * Success callback for getting free chapters that shows a toast only when remainRight is true, and
 * in both cases hides the action bar and closes the loading dialog.
 */
internal class BuyFreeChaptersSuccess(private val handler: ReaderActionHandler,
                               private val loadDialog: QMUITipDialog) : (Boolean) -> Unit {

    override fun invoke(remainRight: Boolean) {
        if (remainRight) {
            Toasts.s("已获取所有免费章节!")
        }
        handler.hideActionBar()
        loadDialog.dismiss()
    }
}
