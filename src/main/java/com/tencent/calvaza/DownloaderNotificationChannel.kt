/*
 * Passes a Notification.Builder to NotificationHelper.addNotifyChannelId, exposing that step as a
 * function value that returns nothing.
 */
package com.tencent.calvaza

import android.app.Notification
import com.tencent.calvaza.push.NotificationHelper

object DownloaderNotificationChannel : (Notification.Builder) -> Unit {
    override fun invoke(builder: Notification.Builder) {
        NotificationHelper.addNotifyChannelId(builder)
    }
}
