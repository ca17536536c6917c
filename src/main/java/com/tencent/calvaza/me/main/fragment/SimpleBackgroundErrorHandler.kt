/*
 * Error fallback that passes the Throwable to an optional callback, then returns an empty
 * Observable so the stream completes without emitting.
 */
package com.tencent.calvaza.me.main.fragment

import rx.Observable
import rx.functions.Func1

class SimpleBackgroundErrorHandler<T, R>(
    private val doOnError: ((error: Throwable) -> Unit)?
) : Func1<Throwable, Observable<out T>> {
    override fun call(throwable: Throwable): Observable<out T> {
        doOnError?.invoke(throwable)
        return Observable.empty<T>()
    }
}
