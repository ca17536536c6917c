/*
 * Rx error fallback that passes the throwable to the optional callback, then ends the stream with
 * an empty Observable so the error goes no further.
 */
package com.tencent.calvaza.comic

import rx.Observable
import rx.functions.Func1

class RefreshReadingInfoErrorFunc<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {

    override fun call(throwable: Throwable?): Observable<out T> {
        doOnError?.let{
            it(throwable!!)
        }
        return Observable.empty()
    }
}
