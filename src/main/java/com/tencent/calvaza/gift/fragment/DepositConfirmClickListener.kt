/*
 * Dialog button action that dismisses the dialog first and then calls deposit on the fragment it
 * was built with.
 */
package com.tencent.calvaza.gift.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

class DepositConfirmClickListener(private val fragment: BookBuyGiftFragment) : QMUIDialogAction.a {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        fragment.deposit()
    }
}
