/*
 * Turns any upstream error into an empty Observable, so the stream completes, after passing the
 * error to an optional callback.
 */
package com.tencent.calvaza.feature

import rx.Observable
import rx.functions.Func1

class EmptyOnErrorFunc<T>(private val doOnError: ((Throwable) -> Unit)? = null) : Func1<Throwable, Observable<out T>?> {
    override fun call(t: Throwable): Observable<out T>? {
        doOnError?.invoke(t)
        return Observable.empty()
    }
}
