package com.tencent.calvaza.notification.fragment

import com.tencent.calvaza.notification.view.NotificationAdapter

import kotlin.jvm.a.a_2

internal class NotificationAdapterProvider(val fragment: NotificationFragment): a_2<NotificationAdapter> {
    override fun invoke(): NotificationAdapter {
        val adapter = fragment.createNotificationAdapter()
        // The listener is set before returning, so callers never get an adapter without it.
        adapter.setListener(NotificationAdapterListener(this))
        return adapter
    }
}
