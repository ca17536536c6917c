/*
 * Dialog action that only dismisses the dialog it belongs to and changes no fragment state.
 */
package com.tencent.calvaza.notification.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object ItemDeleteCancelAction : QMUIDialogAction.a_2 {
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        dialog!!.dismiss()
    }
}
