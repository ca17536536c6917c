/*
 * On error, runs the optional callback with the throwable. It then completes with an empty stream
 * instead of propagating the error.
 */
package com.tencent.calvaza.book

import rx.Observable
import rx.functions.Func1

class ReadRecordErrorHandler<T>(private val doOnError: ((throwable: Throwable) -> Unit)? = null) : Func1<Throwable, Observable<out T>> {
    override fun call(t: Throwable): Observable<out T> {
        doOnError?.invoke(t)
        return Observable.empty()
    }
}
