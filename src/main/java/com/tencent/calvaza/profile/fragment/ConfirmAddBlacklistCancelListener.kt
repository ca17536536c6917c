/*
 * Dialog action callback that only dismisses the dialog it was called on, whatever the action
 * index.
 */
package com.tencent.calvaza.profile.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object ConfirmAddBlacklistCancelListener : QMUIDialogAction.b_2 {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
