/*
 * Extends MemberCardCoupon with a mutable list of product ids, empty by default.
 */
package com.tencent.calvaza.membership.domain

import com.tencent.calvaza.model.domain.MemberCardCoupon

class CouponItem : MemberCardCoupon () {
    var productIds: List<String> = ArrayList()
}
