/*
 * Swallows an error by giving the optional callback the error, then completing with an empty
 * Observable.
 */
package com.tencent.calvaza.officialarticleservice.model

import rx.Observable
import rx.functions.Func1

class UpdateReadTimeErrorHandler<T>(val errorHandler: ((e: Throwable) -> Unit)?): Func1<Throwable, Observable<out T>> {
    override fun call(e: Throwable?): Observable<out T> {
        return e?.let { errorHandler?.invoke(it) }.let { Observable.empty<T>() }
    }
}
