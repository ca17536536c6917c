/*
 * Swallows any error by resuming the stream with an empty Observable, ending it quietly.
 */
package com.tencent.calvaza.officialarticle.fragment

import rx.Observable
import rx.functions.Func1

internal object EmptyOnError : Func1<Throwable, Observable<Unit>> {
    override fun call(e: Throwable): Observable<Unit> {
        return Observable.empty()
    }
}
