/*
 * Supplies the notification ListView by delegating its creation to the fragment whenever this
 * function is invoked.
 */
package com.tencent.calvaza.notification.fragment

import android.widget.ListView

import kotlin.jvm.functions.Function0

internal class NotificationListViewProvider(val fragment: NotificationFragment): Function0<ListView>{
    override fun invoke(): ListView {
        return fragment.createNotificationListView()
    }

}
