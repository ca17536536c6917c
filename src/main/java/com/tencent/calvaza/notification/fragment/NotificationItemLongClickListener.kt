/*
 * Long-pressing a notification row hands the item and its raw position to the fragment's
 * onNotificationLongClick, except for the LOAD_READ_DATA placeholder row.
 */
package com.tencent.calvaza.notification.fragment

import android.view.View
import android.widget.AdapterView
import com.tencent.calvaza.model.domain.Notification
import com.tencent.calvaza.model.domain.NotificationUIList.NotificationItem
import com.tencent.calvaza.notification.view.NotificationAdapter

internal class NotificationItemLongClickListener constructor(private val fragment: NotificationFragment) : AdapterView.OnItemLongClickListener {
    override fun onItemLongClick(
            adapterView: AdapterView<*>?,
            view: View?,
            i: Int,
            l: Long): Boolean
    {
        // Unlike the chat listener, this one uses the position as is, without subtracting header
        // views.
        val notificationItem: NotificationItem? = fragment.mNotificationAdapter.getItem(i)
        // Returning false leaves the placeholder's long press unconsumed.
        if (notificationItem === NotificationAdapter.LOAD_READ_DATA) {
            return false
        }
        fragment.onNotificationLongClick(notificationItem as Notification?, i)
        return true
    }
}
