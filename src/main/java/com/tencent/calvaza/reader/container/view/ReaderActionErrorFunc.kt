/*
 * Turns an error into an empty RxJava Observable after passing the throwable to an optional
 * callback, so the stream completes instead of failing.
 */
package com.tencent.calvaza.reader.container.view

import rx.Observable
import rx.functions.Func1

class ReaderActionErrorFunc<T, R>(private val doOnError: ((t: Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    override fun call(t: Throwable): Observable<out T> {
        doOnError?.invoke(t)
        return Observable.empty<T>()
    }
}
