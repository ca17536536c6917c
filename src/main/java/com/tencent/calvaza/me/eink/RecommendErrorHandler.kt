/*
 * Error fallback for onErrorResumeNext: calls the optional callback with the error, then completes
 * empty without emitting.
 */
package com.tencent.calvaza.me.eink

import rx.Observable
import rx.functions.Func1

class RecommendErrorHandler<T, R> (private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    override fun call(error: Throwable): Observable<T> {
        doOnError?.invoke(error)
        return Observable.empty()
    }

}
