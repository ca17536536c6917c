/*
 * Stateless singleton for the buy-failed dialog's cancel action; it only closes the dialog and
 * accepts a null dialog.
 */
package com.tencent.calvaza.membership.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object BuyFailedDismissListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        dialog?.dismiss()
    }
}
