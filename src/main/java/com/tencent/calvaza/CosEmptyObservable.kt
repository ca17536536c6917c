/*
 * Ignores its two ints and its string and returns an Observable that completes without emitting
 * anything.
 */
package com.tencent.calvaza

import rx.Observable

object CosEmptyObservable : (Int, Int, String) -> Observable<String> {
    override fun invoke(p1: Int, p2: Int, p3: String): Observable<String> = Observable.empty()
}
