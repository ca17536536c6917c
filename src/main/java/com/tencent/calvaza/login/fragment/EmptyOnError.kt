/*
 * Turns any upstream error into an empty Observable, so the stream completes without emitting.
 */
package com.tencent.calvaza.login.fragment

import rx.Observable
import rx.functions.Func1

class EmptyOnError<T> : Func1<Throwable, Observable<T>> {
    override fun call(e: Throwable?): Observable<T> {
        return Observable.empty()
    }
}
