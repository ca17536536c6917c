/*
 * When a balance sync succeeds, resumes the coupon purchase for the stored card and coupon. It
 * does nothing if either of them is null.
 */
package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.membership.domain.CouponItem

import rx.functions.Action1

internal class SyncBalanceAction(private val fragment: MemberCardFragment, private val memberShipCard: MemberShipCard?, private val selectedCoupon: CouponItem?) : Action1<Double> {
    override fun call(balance: Double) {
        if (memberShipCard != null && selectedCoupon != null) {
            fragment.buyMemberCardWithCoupon(memberShipCard, selectedCoupon)
        }
    }
}
