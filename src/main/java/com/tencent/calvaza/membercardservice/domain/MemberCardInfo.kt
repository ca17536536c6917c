/*
 * Extends the card summary returned by the memberCardSummary request with recharge hints, an
 * h5Action string and an optional banner, and toString adds these after the summary's own text.
 */
package com.tencent.calvaza.membercardservice.domain

import com.tencent.calvaza.model.customizeDomain.HintsForRecharge
import com.tencent.calvaza.model.customize.MemberCardSummary

class MemberCardInfo: MemberCardSummary() {

    var hintsForRecharge = HintsForRecharge()
    var h5Action = ""
    /**
     * Null when no banner is given, and toString then prints "null".
     */
    var banner: BannerInfo? = null

    override fun toString(): String {
        return StringBuilder(super.toString())
                .append("\n")
                .append("hintsForRecharge: ")
                .append(hintsForRecharge.toString())
                .append("; h5Action: ")
                .append(h5Action)
                .append("; banner: ")
                .append(banner)
                .toString()
    }
}
