/*
 * Error-resume function for an Rx chain. It passes the error to the optional handler, then ends
 * the stream with no items instead of passing the error on.
 */
package com.tencent.calvaza.review.model

import rx.Observable
import rx.functions.Func1

class SaveReviewAsyncErrorHandler<T>(private val doOnError: ((e: Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    override fun call(t: Throwable): Observable<out T> {
        doOnError?.let {
            return it.invoke(t).run {
                Observable.empty()
            }
        } ?: let {
            return Observable.empty<T>()
        }
    }
}
