/*
 * Callable that fetches one notification by id from the ReaderManager singleton when called; the
 * nullable result comes straight from getNotification.
 */
package com.tencent.calvaza.notification.fragment

import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.model.domain.NotificationUIList.NotificationItem
import java.util.concurrent.Callable

internal class LoadNotificationCallable constructor(private val notificationId: Long) : Callable<NotificationItem?> {
    override fun call(): NotificationItem? {
        return ReaderManager.getInstance().getNotification(notificationId)
    }
}
