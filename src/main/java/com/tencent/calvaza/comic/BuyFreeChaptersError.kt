/*
 * Failure callback for getting free chapters that shows a fixed retry-later toast and closes the
 * loading dialog.
 */
package com.tencent.calvaza.comic

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.calvaza.util.Toasts

internal class BuyFreeChaptersError(private val loadDialog: QMUITipDialog) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        Toasts.s("获取失败,请稍后重试!")
        loadDialog.dismiss()
    }
}
