/*
 * After a coupon sync, copies the coupons from the shared helper into the fragment and re-renders
 * the buy options so they reflect the coupons.
 */
package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.membership.utils.MemberCardCouponHelper

import rx.functions.Action1

internal class SyncMemberCardCouponsAction(private val fragment: MemberCardFragment, private val isInitData: Boolean) : Action1<Boolean> {
    override fun call(b: Boolean) {
        val helper = MemberCardCouponHelper.helper
        fragment.mCouponItem = helper.coupons
        fragment.renderBuyOptions(fragment.mMemberCards)
        // The read-only coupon list opens automatically only on the initial load and only when
        // needAutoExpandCoupon is set.
        if (isInitData && fragment.needAutoExpandCoupon) {
            fragment.showCouponListReadOnlyDialog(fragment.allCoupons)
        }
    }
}
