/*
 * Rx error fallback: it passes each throwable to the optional callback, then ends the stream empty
 * instead of failing it.
 */
package com.tencent.calvaza.shelfservice.model

import rx.Observable

class UpdateMpBookErrorHandler<T, R>(private val doOnError: ((Throwable) -> Unit)?) : rx.functions.Func1<Throwable, rx.Observable<out T>> {
    override fun call(e: Throwable): Observable<out T> {
        doOnError?.invoke(e)
        return Observable.empty()
    }
}
