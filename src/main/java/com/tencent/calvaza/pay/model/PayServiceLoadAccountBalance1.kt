/*
 * Forwards an account balance only if at least one of its peer, gift or main set flags is true.
 * Otherwise it emits nothing and completes.
 */
package com.tencent.calvaza.pay.model

import rx.Observable
import rx.functions.Func1

internal object PayServiceLoadAccountBalance1: Func1<AccountBalance, Observable<AccountBalance>> {
    override fun call(result: AccountBalance): Observable<AccountBalance> {
        return if (result.setPeerBalance || result.setGiftBalance || result.setBalance) {
            Observable.just(result)
        } else {
            Observable.empty()
        }
    }
}
