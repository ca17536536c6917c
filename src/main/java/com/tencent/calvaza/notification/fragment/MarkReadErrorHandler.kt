/*
 * Error mapper for marking notifications read that logs the throwable and returns a plain result
 * instead.
 */
package com.tencent.calvaza.notification.fragment

import android.util.Log

import com.tencent.calvaza.util.WRLog

import rx.functions.Func1

internal object MarkReadErrorHandler : Func1<Throwable, Boolean> {
    override fun call(t: Throwable?): Boolean {
        WRLog.log(Log.ERROR, "Notification", "error on marking notification read:" + t)
        // Returning false replaces the error with a failure value.
        return false
    }
}
