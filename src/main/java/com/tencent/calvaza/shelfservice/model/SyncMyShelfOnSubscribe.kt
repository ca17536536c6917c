/*
 * Bridges Rx to coroutines: each subscription launches syncMyShelfWithSuspend in the given scope
 * and context. On success it emits the single result and completes; any failure goes to onError.
 */
package com.tencent.calvaza.shelfservice.model

import com.tencent.calvaza.rxutil.RetryWithDelay

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Subscriber

/**
 * 书架同步Rx订阅
 */
class SyncMyShelfOnSubscribe<T>(
    private val scope: CoroutineScope,
    private val context: CoroutineContext,
    private val service: ShelfService,
    private val vid: String,
    private val retryWithDelay: RetryWithDelay,
    private val forceRefresh: Boolean
) : Observable.OnSubscribe<T> {

    override fun call(subscriber: Subscriber<in T>) {
        try {
            scope.launch(context) {
                try {
                    // The launched coroutine's own scope is passed in, and the retry count is read
                    // from the Rx retry helper. The cast to T is unchecked, so a wrong type fails
                    // later at the subscriber, not here.
                    val result = service.syncMyShelfWithSuspend(
                        vid = vid,
                        scope = this, // 传递当前CoroutineScope
                        canBreakpoint = true,
                        retryCount = retryWithDelay.retryCount,
                        forceRefresh = forceRefresh
                    ) as T
                    subscriber.onNext(result)
                    subscriber.onCompleted()
                } catch (th: Throwable) {
                    subscriber.onError(th)
                }
            }
        } catch (th: Throwable) {
            // Only failures thrown while starting the coroutine land here; errors inside it reach
            // onError through the inner catch.
            subscriber.onError(th)
        }
    }
}
