/*
 * Logs a tap on the coupon link and shows every coupon the fragment holds in its read-only coupon
 * list dialog.
 */
package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class CouponLinkAction(private val fragment: MemberCardFragment) : () -> Unit {
    override fun invoke() {
        OsslogCollect.logReport(OsslogDefine.MemberShip.Coupon_Link_Clk)
        fragment.showCouponListReadOnlyDialog(fragment.allCoupons)
    }
}
