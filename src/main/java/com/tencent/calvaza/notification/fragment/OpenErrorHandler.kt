/*
 * Error callback that logs the throwable under the fragment's tag and shows a toast asking the
 * user to retry later.
 */
package com.tencent.calvaza.notification.fragment

import android.util.Log

import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog

import rx.functions.Action1

internal object OpenErrorHandler : Action1<Throwable> {
    override fun call(t: Throwable?) {
        WRLog.log(Log.ERROR, NotificationFragment.TAG, "Error closeNotification():" + t)
        Toasts.s("设置失败,请稍后重试!")
    }
}
