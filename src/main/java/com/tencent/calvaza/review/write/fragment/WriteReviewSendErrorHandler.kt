/*
 * Turns an Rx error into an empty, completing Observable after handing the throwable to the
 * optional callback.
 */
package com.tencent.calvaza.review.write.fragment

import rx.Observable
import rx.functions.Func1

class WriteReviewSendErrorHandler<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    override fun call(t: Throwable): Observable<out T> {
        doOnError?.invoke(t)
        return Observable.empty<T>()
    }

}
