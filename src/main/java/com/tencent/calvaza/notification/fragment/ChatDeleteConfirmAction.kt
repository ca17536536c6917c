/*
 * Dialog action that deletes the captured chat session at its list position through the fragment,
 * then dismisses the dialog.
 */
package com.tencent.calvaza.notification.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.model.domain.Session

internal class ChatDeleteConfirmAction(val fragment: NotificationFragment,val session: Session,val position: Int): QMUIDialogAction.a_2 {
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        // Deletion runs before dismissal and uses the session and position fixed when the action
        // was built.
        fragment.deleteChatItem(session,position)
        dialog!!.dismiss()
    }
}
