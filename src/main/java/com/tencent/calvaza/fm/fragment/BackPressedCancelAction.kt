package com.tencent.calvaza.fm.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * The cancel button of the FM recording page's leave-confirmation dialog: it only closes the dialog,
 * so the recording page stays.
 */
object BackPressedCancelAction : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
