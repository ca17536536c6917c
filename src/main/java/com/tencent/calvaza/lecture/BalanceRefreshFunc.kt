/*
 * Given the earlier balance, syncs the account balance and emits true only on a strict rise: 5.0
 * to 8.0 gives true, 5.0 to 5.0 false.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayService
import rx.Observable
import rx.functions.Func1

internal object BalanceRefreshFunc : Func1<Double, Observable<Boolean>> {
    override fun call(d: Double): Observable<Boolean> {
        return WRKotlinService.of(PayService::class.java).syncAccountBalance().map { newBalance -> d < newBalance }        }
}
