/*
 * Reads the logged-in account's balance as a Callable, so it can be the first value in an Rx
 * chain.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.account.AccountManager
import java.util.concurrent.Callable

internal object BalanceFetchCallable : Callable<Double> {
    override fun call(): Double {
        val currentLoginAccount  = AccountManager.getInstance().currentLoginAccount
        if (currentLoginAccount != null) {
            return currentLoginAccount.balance
        } else {
            // With no logged-in account there is no balance, so the call throws and the chain
            // errors.
            throw NullPointerException()
        }
    }
}
