/*
 * Dialog action handler that closes the clicked dialog, whichever action index fired.
 */
package com.tencent.calvaza.comic

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object AddBookInMyShelfDialogListener : QMUIDialogAction.b {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
