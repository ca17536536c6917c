/*
 * Adapts suspend blocks to callers: one function wraps a block in an RxJava 1 Observable, the
 * other simply launches it. Both start a coroutine in viewModelScope with loginStatusScope's
 * coroutine context added on top. The Observable is cold: every subscription launches a new
 * coroutine that emits exactly one value and then completes, or reports the error. Failures that
 * cannot be delivered are logged under TAG at INFO level instead of being rethrown.
 */
package com.tencent.calvaza.ds.utils

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import rx.Observable

fun <T> ViewModel.createByLoginScope(block: suspend () -> T): Observable<T> {
    return Observable.unsafeCreate<T> { subscriber ->
        try {
            // This outer try only covers a launch that throws synchronously; failures inside the
            // coroutine are handled by the inner catch.
            viewModelScope.launch(loginStatusScope.coroutineContext) {
                try {
                    val result = block()
                    subscriber.onNext(result)
                    subscriber.onCompleted()
                } catch (e: Throwable) {
                    // If the subscriber's onError itself throws, the exception is logged so it
                    // does not escape the coroutine.
                    try {
                        subscriber.onError(e)
                    } catch (innerEx: Throwable) {
                        WRLog.log(Log.INFO, TAG, "launchWithLoginStatusScope error: ", innerEx)
                    }
                }
            }
        } catch (e: Throwable) {
            subscriber.onError(e)
        }
    }
}

fun ViewModel.launchWithLoginStatusScope(block: suspend CoroutineScope.() -> Unit) {
    viewModelScope.launch(loginStatusScope.coroutineContext) {
        // Every Throwable, including cancellation, is caught and logged, so the caller never sees
        // a failure from block.
        try {
            block()
        } catch (e: Throwable) {
            WRLog.log(Log.INFO, TAG, "launchWithLoginStatusScope error: ", e)
        }
    }
}

private const val TAG = "launchWithLoginStatusScope"
