package com.tencent.calvaza.rxutil

import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Func1

/**
 * For retryWhen: resubscribes after [retryDelayMillis] ms, at most [maxRetries] times; the error
 * after that goes on downstream. [retryCount] is how many retries have been made so far (a suspend
 * sync that shares this object reads it).
 */
class RetryWithDelay(private val maxRetries: Int, private val retryDelayMillis: Int) :
    Func1<Observable<out Throwable>, Observable<*>> {

    @Volatile
    var retryCount: Int = 0
        private set

    override fun call(attempts: Observable<out Throwable>): Observable<*> {
        return attempts.flatMap { throwable ->
            if (++retryCount <= maxRetries) {
                Observable.timer(retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
            } else {
                Observable.error<Any>(throwable)
            }
        }
    }
}
