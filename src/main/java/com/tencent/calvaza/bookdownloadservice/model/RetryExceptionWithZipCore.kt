/*
 * Retry policy for RxJava retryWhen: a ZipCorruptException resubscribes after retryDelayMillis, at
 * most once per instance because retryCount is never reset. Any other error, or a later
 * corruption, is passed on.
 */
package com.tencent.calvaza.bookdownloadservice.model

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.functions.Func1

class RetryExceptionWithZipCore(private val retryDelayMillis: Int) : Func1<Observable<out Throwable>, Observable<Any>> {
    private var maxRetryCount: Int = 1
    private var retryCount: Int = 0

    override fun call(throwable: Observable<out Throwable>): Observable<Any> {
        return throwable.flatMap<Any> { e ->
            if (e is ChapterResp.ZipCorruptException && retryCount++ < maxRetryCount) {
                Observable.timer(retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
            } else Observable.error<Any>(e)
        }
    }
}
