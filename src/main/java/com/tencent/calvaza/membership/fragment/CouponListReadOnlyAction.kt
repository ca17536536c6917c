/*
 * Handles clicks in the read-only coupon list by offering a purchase confirmation for a card that
 * the clicked coupon applies to.
 */
package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.membership.fragment.MemberShipCouponListDialogFragment.Operation

import rx.functions.Action1

internal class CouponListReadOnlyAction(private val fragment: MemberCardFragment) : Action1<Operation> {
    override fun call(operation: Operation) {
        if (operation.op == Operation.Op_ClickCoupon) {
            // Click events that carry no coupon are dropped.
            val couponItem = operation.data ?: return
            val applicableProductIds = couponItem.productIds
            // Cards match when their productId is in the coupon's productIds. If no card matches,
            // maxBy returns null and no dialog is shown.
            val applicableCards = fragment.mMemberCards.filter {
                applicableProductIds.contains(it.productId)
            }
            // Offer the most expensive card the coupon applies to
            applicableCards.maxBy { it.price }?.let {
                fragment.showBuyMemberCardWithCouponConfirm(it, couponItem, true)
            }
        }
    }
}
