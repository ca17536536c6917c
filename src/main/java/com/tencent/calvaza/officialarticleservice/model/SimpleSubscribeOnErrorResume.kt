/*
 * Used with onErrorResumeNext: it runs an optional callback on the error, then ends the stream
 * empty instead of failing.
 */
package com.tencent.calvaza.officialarticleservice.model

import rx.Observable
import rx.functions.Func1

class SimpleSubscribeOnErrorResume<T> (private val doOnError:(Throwable.() -> Unit)?): Func1<Throwable, Observable<out T>> {
    override fun call(throwable: Throwable): Observable<out T> {
        doOnError?.invoke(throwable)
        return Observable.empty()
    }
}
