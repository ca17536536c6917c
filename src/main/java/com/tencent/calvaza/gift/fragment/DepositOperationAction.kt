/*
 * Applies a deposit result. On success it stores the new balance, refreshes the balance view and
 * re-evaluates the buy-or-deposit button; a failed deposit changes nothing.
 */
package com.tencent.calvaza.gift.fragment

import com.tencent.calvaza.pay.model.DepositOperation
import rx.functions.Action1

internal class DepositOperationAction(private val fragment: BookBuyGiftFragment) : Action1<DepositOperation> {
    override fun call(it: DepositOperation) {
        if (it.isDepositSuccess) {
            fragment.balance = it.newBalance
            fragment.refreshBalanceView(it.newBalance)
            fragment.toggleBuyOrDepositButton()
        }
    }

}
