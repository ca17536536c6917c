/*
 * Handles a dialog choice by dismissing that dialog and then opening the fragment's item-delete
 * dialog for the captured notification and position.
 */
package com.tencent.calvaza.notification.fragment

import android.content.DialogInterface

import com.tencent.calvaza.model.domain.Notification

internal class LongClickDeleteListener(val fragment: NotificationFragment, val noti: Notification, val pos: Int) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        di!!.dismiss()
        fragment.showNotificationItemDeleteDialog(noti, pos)
    }
}
