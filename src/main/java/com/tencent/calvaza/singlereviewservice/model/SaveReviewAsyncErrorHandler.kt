/*
 * Error-resume function that hands the error to the optional doOnError callback, then returns an
 * empty Observable so the stream completes with no items.
 */
package com.tencent.calvaza.singlereviewservice.model

import rx.Observable
import rx.functions.Func1

/**
 * @Description: 出错时回调 doOnError，并返回空的Observable
 */
class SaveReviewAsyncErrorHandler<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T?>> {
    override fun call(e: Throwable): Observable<out T?> {
        doOnError?.let { it(e) }
        return Observable.empty()
    }
}
