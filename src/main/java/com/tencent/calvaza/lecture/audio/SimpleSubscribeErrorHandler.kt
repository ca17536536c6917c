/*
 * Calls the optional callback with the throwable, then swallows it by returning an empty
 * Observable.
 */
package com.tencent.calvaza.lecture.audio

import rx.Observable
import rx.functions.Func1

class SimpleSubscribeErrorHandler<T, R>(val doOnError: ((Throwable) -> Unit)?): Func1<Throwable, Observable<out T>> {
    override fun call(throwable: Throwable): Observable<out T> {
        doOnError?.invoke(throwable)
        return Observable.empty()
    }
}
