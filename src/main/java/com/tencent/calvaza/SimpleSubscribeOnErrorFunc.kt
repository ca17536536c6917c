package com.tencent.calvaza

import rx.Observable
import rx.functions.Func1

/**
 * Passes the error to [doOnError], if any, and resumes with an empty observable.
 */
class SimpleSubscribeOnErrorFunc<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    /**
     * The error reaches doOnError if set; the stream then completes empty instead of failing.
     */
    override fun call(e: Throwable): Observable<out T> {
        doOnError?.invoke(e)
        return Observable.empty()
    }

}
