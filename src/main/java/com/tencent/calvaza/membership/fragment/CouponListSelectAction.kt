/*
 * Handles the coupon-select dialog for one card: only a confirm event reopens the purchase
 * confirmation, passing the chosen coupon data unchanged.
 */
package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.membership.fragment.MemberShipCouponListDialogFragment.Operation

import rx.functions.Action1

internal class CouponListSelectAction(private val fragment: MemberCardFragment, private val memberShipCard: MemberShipCard) : Action1<Operation> {
    override fun call(operation: Operation) {
        if (operation.op == Operation.Op_Confirm) {
            fragment.showBuyMemberCardWithCouponConfirm(memberShipCard, operation.data, true)
        }
    }
}
