/*
 * Coroutine helpers for Rx-based code: a launch variant whose handler logs uncaught failures only
 * in debug configuration, and two bridges that subscribe to an Observable and suspend until its
 * first value or error. Cancelling the waiting coroutine unsubscribes.
 */
package com.tencent.calvaza.util

import android.util.Log
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.scheduler.WRSchedulers
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import rx.Observable
import rx.Scheduler
import rx.Subscriber
import rx.Subscription

private val coroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Outside debug configuration the exception is neither logged nor rethrown here.
        if (ModuleContext.config.DEBUG) {
            Log.e("Launch", "Launch error", exception)
        }
    }
}

fun CoroutineScope.simpleLaunch(
    context: CoroutineContext = EmptyCoroutineContext, start: CoroutineStart = CoroutineStart.DEFAULT, block:
    suspend CoroutineScope.() -> Unit
) {
    // The handler is added last, so it replaces any exception handler passed in context, because
    // the later element with the same key wins in a context sum.
    launch(context + coroutineExceptionHandler, start, block)
}


suspend fun <T> Observable<T>.toSuspend(): T = suspendCancellableCoroutine { cont ->
    val subscription = subscribeOn(WRSchedulers.background())
        .subscribe(object : Subscriber<T>() {
            // Completing without a value leaves the coroutine suspended until it is cancelled.
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
                cont.resumeWithException(e)
            }

            // Only the first onNext resumes the continuation; later values are dropped because a
            // continuation may be resumed only once.
            var isResume = false

            override fun onNext(t: T) {
                if (!isResume) {
                    isResume = true
                    cont.resume(t)
                }
            }

        })
    cont.invokeOnCancellation {
        subscription.unsubscribe()
    }
}

/**
 * The same bridge with a caller-chosen subscribe scheduler and an optional onError callback, which
 * runs with the Throwable as receiver before the exception reaches the awaiting coroutine.
 */
suspend fun <T> Observable<T>.toSuspend(
    scheduler: Scheduler = WRSchedulers.background(),
    onError: (Throwable.() -> Unit)? = null
): T = suspendCancellableCoroutine { cont ->
    val subscription = subscribeOn(scheduler)
        .subscribe(object : Subscriber<T>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
                onError?.invoke(e)
                cont.resumeWithException(e)
            }

            var isResume = false

            override fun onNext(t: T) {
                if (!isResume) {
                    isResume = true
                    cont.resume(t)
                }
            }

        })
    cont.invokeOnCancellation {
        subscription.unsubscribe()
    }
}
