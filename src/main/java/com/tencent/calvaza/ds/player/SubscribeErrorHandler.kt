/*
 * An Rx error-recovery function that hands the throwable to the optional callback.
 */
package com.tencent.calvaza.ds.player

import rx.Observable
import rx.functions.Func1

class SubscribeErrorHandler<T, R>(
    private val doOnError: ((Throwable) -> Unit)?
) : Func1<Throwable, Observable<out T>> {

    override fun call(t: Throwable): Observable<out T> {
        doOnError?.invoke(t)
        // Returning an empty stream ends it normally, so subscribers see completion instead of
        // onError.
        return Observable.empty<T>()
    }

}
