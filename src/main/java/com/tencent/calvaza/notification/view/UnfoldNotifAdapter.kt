package com.tencent.calvaza.notification.view

import android.content.Context

/** The notification list with the read items always shown after the unread ones, never folded. */
open class UnfoldNotifAdapter(context: Context?) : NotificationAdapter(context) {
    override fun isReadAlwaysShown(): Boolean = true
}
