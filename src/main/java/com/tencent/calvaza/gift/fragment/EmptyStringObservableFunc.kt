/*
 * Maps any gift link, null included, to an Observable that emits a single empty string.
 */
package com.tencent.calvaza.gift.fragment

import rx.Observable
import rx.functions.Func1

object EmptyStringObservableFunc : Func1<String, Observable<String>> {
    override fun call(giftLink: String?): Observable<String> {
        return Observable.just("")
    }
}
