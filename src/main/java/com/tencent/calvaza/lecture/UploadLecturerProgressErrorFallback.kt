/*
 * Reports an error to doOnError when one is given, then returns an empty Observable so the chain
 * ends quietly.
 */
package com.tencent.calvaza.lecture

import rx.Observable
import rx.functions.Func1

class UploadLecturerProgressErrorFallback(val doOnError: ((Throwable) -> Unit)?): Func1<Throwable, Observable<*>> {
    override fun call(e: Throwable): Observable<*> {
        doOnError?.invoke(e)
        return Observable.empty<Any>()
    }
}
