/*
 * Passes any error to the optional callback. It then replaces the failed stream with one that
 * completes without items.
 */
package com.tencent.calvaza.book

import rx.Observable
import rx.functions.Func1

class ReviewsErrorHandler<T>(private val doOnError: ((throwable: Throwable) -> Unit)? = null) : Func1<Throwable, Observable<out T>> {
    override fun call(t: Throwable): Observable<out T> {
        doOnError?.invoke(t)
        return Observable.empty()
    }
}
