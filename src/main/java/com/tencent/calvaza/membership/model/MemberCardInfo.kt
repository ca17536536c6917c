package com.tencent.calvaza.membership.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.model.customizeDomain.HintsForRecharge
import com.tencent.calvaza.model.customize.MemberCardSummary

class MemberCardInfo : MemberCardSummary() {
    /**
     * These fields default to empty objects rather than null; only banner may be null.
     */
    var hintsForRecharge: HintsForRecharge = HintsForRecharge()
    var couponPacket: CouponPacket = CouponPacket()
    var h5Action: String = ""
    var banner:BannerInfo? = null

    /** This answer read as the card summary it is (the member card screen renders it as one). */
    @get:JSONField(serialize = false)
    val memberShipCardSummary: MemberCardSummary
        get() = this

    /** The recharge hints that come with the summary, under the name the screen reads them by. */
    @get:JSONField(serialize = false)
    val coupon: HintsForRecharge
        get() = hintsForRecharge


    override fun toString(): String {
        // A missing banner prints as "null".
        return StringBuilder(super.toString()).append("\n")
                .append("hintsForRecharge: ").append(hintsForRecharge.toString()).append("; ")
                .append("couponPacket: ").append(couponPacket.toString()).append("; ")
                .append("h5Action: ").append(h5Action).append("; ")
                .append("banner: ").append(banner).toString()
    }

}
