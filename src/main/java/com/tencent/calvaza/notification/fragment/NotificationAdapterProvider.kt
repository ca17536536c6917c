/*
 * Creates the notification adapter through the fragment and attaches a listener to it before
 * handing it back.
 */
package com.tencent.calvaza.notification.fragment

import com.tencent.calvaza.notification.view.NotificationAdapter

import kotlin.jvm.functions.Function0

internal class NotificationAdapterProvider(val fragment: NotificationFragment): Function0<NotificationAdapter> {
    override fun invoke(): NotificationAdapter {
        val adapter = fragment.createNotificationAdapter()
        // The listener is set on each new adapter, so user taps open profiles from its first use.
        adapter.setListener(NotificationAdapterListener(this))
        return adapter
    }
}
