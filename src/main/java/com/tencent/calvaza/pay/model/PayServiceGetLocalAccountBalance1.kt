/*
 * Builds an account balance snapshot from the gift, main and peer balances that the account
 * manager holds locally, with no network call.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.account.AccountManager

import java.util.concurrent.Callable

internal object PayServiceGetLocalAccountBalance1 : Callable<AccountBalance> {
    override fun call(): AccountBalance {
        val result = AccountBalance()
        result.giftBalance = AccountManager.getInstance().giftBalance
        result.balance = AccountManager.getInstance().balance
        result.peerBalance = AccountManager.getInstance().peerBalance
        return result
    }
}
