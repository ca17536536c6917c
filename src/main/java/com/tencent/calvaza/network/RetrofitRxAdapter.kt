/*
 * Passes each observable through unchanged, holding a class-wide lock while returning it.
 */
package com.tencent.calvaza.network

import rx.Observable

class RetrofitRxAdapter<T> : Observable.Transformer<T, T> {
    override fun call(t: Observable<T>): Observable<T> {
        synchronized(RetrofitRxAdapter::class.java) {
            return t
        }
    }
}
