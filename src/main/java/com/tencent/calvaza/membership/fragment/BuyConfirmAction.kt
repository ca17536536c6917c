/*
 * Takes the result of the buy-confirm dialog for a single card and sends it either to a purchase
 * or back to coupon selection.
 */
package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.membership.fragment.MemberShipBuyConfirmDialogFragment.Operation
import com.tencent.calvaza.pay.order.MemberCardOrder

import rx.functions.Action1

internal class BuyConfirmAction(private val fragment: MemberCardFragment, private val memberShipCard: MemberShipCard) : Action1<Operation> {
    override fun call(operation: Operation) {
        // Any op value other than 0 or 1 is ignored.
        when (operation.op) {
            // 0: confirm the purchase, 1: pick another coupon
            0 -> if (operation.currentSelectedCoupon != null) {
                fragment.buyMemberCardWithCoupon(memberShipCard, operation.currentSelectedCoupon!!)
            } else {
                // With no coupon, a new order is built from the card and goes through the plain
                // purchase path.
                val order = MemberCardOrder.create(memberShipCard)
                fragment.buyMemberShipCard(order)
            }

            1 ->
                fragment.showCouponListSelectDialog(memberShipCard, operation.currentSelectedCoupon)
        }
    }
}
