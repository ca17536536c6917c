/*
 * Handles an Rx error by running the optional callback and ending the stream empty, with no items.
 */
package com.tencent.calvaza.tts.report

import rx.Observable
import rx.functions.Func1

class ReportErrorHandler<T>(private val doOnError: ((Throwable) -> Unit)? = null) : Func1<Throwable, Observable<out T>> {
    override fun call(t: Throwable): Observable<out T> {
        doOnError?.invoke(t)
        return Observable.empty<T>()
    }
}
