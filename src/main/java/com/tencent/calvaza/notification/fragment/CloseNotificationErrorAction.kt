/*
 * Error handler for closing a notification: logs the throwable at error level under the fragment's
 * tag and shows a failure toast.
 */
package com.tencent.calvaza.notification.fragment

import android.util.Log
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import rx.functions.Action1

internal object CloseNotificationErrorAction : Action1<Throwable> {
    override fun call(e: Throwable?) {
        WRLog.log(Log.ERROR, NotificationFragment.TAG, "error closeNotification():" + e)
        Toasts.s("设置失败,请稍后重试!")
    }
}
