package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.network.Networks

import rx.Observable
import rx.functions.Func1

/**
 * Every other error is re-emitted unchanged, so subscribers still receive it in onError.
 */
object ReceiveBookErrorHandler : Func1<Throwable, Observable<out Boolean?>> {
    override fun call(throwable: Throwable): Observable<out Boolean?> {
        // This server error code is treated as a successful receive
        return if (Networks.getErrorCode(throwable) == -2656) {
            Observable.just(true)
        } else {
            Observable.error(throwable)
        }
    }
}
