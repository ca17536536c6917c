package com.tencent.calvaza.login

import android.util.Log
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.Subscription

/**
 * Runs the work for its side effects only: subscribes, drops the values and logs an error instead
 * of letting it reach the caller.
 */
fun <T> Observable<T>.silent(): Subscription =
    subscribe({}, { WRLog.log(Log.ERROR, "silent", "silent observable failed", it) })
