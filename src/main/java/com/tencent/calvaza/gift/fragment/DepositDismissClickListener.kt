/*
 * Stateless dialog button action that only dismisses its dialog, so one shared object can serve
 * every dialog.
 */
package com.tencent.calvaza.gift.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object DepositDismissClickListener : QMUIDialogAction.a {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
