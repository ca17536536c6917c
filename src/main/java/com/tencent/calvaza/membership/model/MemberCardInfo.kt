package com.tencent.calvaza.membership.model

import com.tencent.calvaza.model.customizeDomain.HintsForRecharge
import com.tencent.calvaza.model.customizeDomain.MemberCardSummary

class MemberCardInfo : MemberCardSummary() {
    /**
     * These fields default to empty objects rather than null; only banner may be null.
     */
    var hintsForRecharge: HintsForRecharge = HintsForRecharge()
    var couponPacket: CouponPacket = CouponPacket()
    var h5Action: String = ""
    var banner:BannerInfo? = null


    override fun toString(): String {
        // A missing banner prints as "null".
        return StringBuilder(super.toString()).append("\n")
                .append("hintsForRecharge: ").append(hintsForRecharge.toString()).append("; ")
                .append("couponPacket: ").append(couponPacket.toString()).append("; ")
                .append("h5Action: ").append(h5Action).append("; ")
                .append("banner: ").append(banner).toString()
    }

}
