package com.tencent.calvaza.systemsetting.setting

import rx.Observable
import rx.functions.Func1

// Hands the error to the optional callback, then ends the stream quietly.
class SubscribeErrorHandler<T, R>(
    private val doOnError: ((Throwable) -> Unit)? = null
) : Func1<Throwable, Observable<T>> {
    override fun call(e: Throwable?): Observable<T> {
        // A null error skips the callback; either way the stream completes empty.
        doOnError?.invoke(e ?: return Observable.empty())
        return Observable.empty()
    }
}
