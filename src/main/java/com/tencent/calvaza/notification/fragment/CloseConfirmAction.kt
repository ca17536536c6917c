/*
 * Dialog action that asks the fragment to close the captured notification at its position, then
 * dismisses the dialog.
 */
package com.tencent.calvaza.notification.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.model.domain.Notification

internal class CloseConfirmAction(val fragment: NotificationFragment, val noti: Notification, val pos: Int) : QMUIDialogAction.a_2 {
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        // Closing is requested before dismissal and uses the notification and position captured at
        // construction.
        fragment.closeNotification(noti, pos)
        dialog!!.dismiss()
    }
}
