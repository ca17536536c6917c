/*
 * Handles a dialog choice by dismissing the dialog and then changing the captured notification's
 * open state through the fragment.
 */
package com.tencent.calvaza.notification.fragment

import android.content.DialogInterface

import com.tencent.calvaza.model.domain.Notification

internal class LongClickOpenListener(val fragment: NotificationFragment, val noti: Notification, val pos: Int) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        di!!.dismiss()
        // When isOpen is 1, a confirmation dialog is shown before closing; any other value, such
        // as 0, calls openNotification directly with no dialog.
        if (noti.isOpen == 1) {
            fragment.showNotificationCloseDialog(noti, pos)
        } else {
            fragment.openNotification(noti, pos)
        }
    }
}
