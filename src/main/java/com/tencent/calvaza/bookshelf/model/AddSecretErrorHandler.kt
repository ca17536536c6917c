/*
 * Error fallback that runs an optional callback, then completes empty, so the error never reaches
 * the subscriber.
 */
package com.tencent.calvaza.bookshelf.model

import rx.Observable
import rx.functions.Func1

class AddSecretErrorHandler<T>(private val doOnError: ((Throwable) -> Unit)?)
  : Func1<Throwable, Observable<out T>> {
    override fun call(t: Throwable): Observable<out T> {
        doOnError?.invoke(t)
        return Observable.empty()
    }
}
