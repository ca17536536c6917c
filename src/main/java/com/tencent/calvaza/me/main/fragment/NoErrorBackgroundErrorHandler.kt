/*
 * Error fallback that turns any upstream failure into an empty Observable that emits nothing.
 */
package com.tencent.calvaza.me.main.fragment

import rx.Observable
import rx.functions.Func1

object NoErrorBackgroundErrorHandler : Func1<Throwable, Observable<Nothing>> {
    override fun call(throwable: Throwable): Observable<Nothing> {
        return Observable.empty()
    }
}
