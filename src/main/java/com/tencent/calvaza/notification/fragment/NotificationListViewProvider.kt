package com.tencent.calvaza.notification.fragment

import android.widget.ListView

import kotlin.jvm.a.a_2

internal class NotificationListViewProvider(val fragment: NotificationFragment): a_2<ListView>{
    override fun invoke(): ListView {
        // Holds only the fragment; the notification list view is built there.
        return fragment.createNotificationListView()
    }

}
