/*
 * A member card coupon extended with the list of product ids it applies to.
 */
package com.tencent.calvaza.membership.model

import com.tencent.calvaza.model.domain.MemberCardCoupon

class CouponItem: MemberCardCoupon() {
    var productIds: List<String> = arrayListOf()

}
