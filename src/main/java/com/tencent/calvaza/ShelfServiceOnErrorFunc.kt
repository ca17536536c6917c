package com.tencent.calvaza

import rx.Observable
import rx.functions.Func1

/**
 * Passes the error to [doOnError], if any, and resumes with an empty observable.
 */
class ShelfServiceOnErrorFunc<T, R>(private val doOnError: ((Throwable) -> Unit)?) : Func1<Throwable, Observable<out T>> {
    /**
     * Subscribers see completion, never the error; with a null doOnError it is dropped silently.
     */
    override fun call(e: Throwable): Observable<out T> {
        doOnError?.invoke(e)
        return Observable.empty()
    }
}
