/*
 * Reports the error to the optional callback, then swallows it by completing with an empty
 * observable.
 */
package com.tencent.calvaza.ds.tts

import rx.Observable
import rx.functions.Func1

class BackgroundErrorFallback<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {

    override fun call(t: Throwable): Observable<out T> {
        doOnError?.invoke(t)

        return Observable.empty<T>()
    }

}
