/*
 * A membership card from the memberCardItems list, with checks on its renewal type and promo
 * pricing and a label for the monthly price.
 */
package com.tencent.calvaza.membercardservice.domain

import com.tencent.calvaza.model.domain.MemberCard
import com.tencent.calvaza.util.UIUtil

class MemberShipCard: MemberCard() {
    /**
     * promoPrice starts at -1 so that a card given no promo price fails hasPromoDiscountPrice,
     * while a promo price of 0 still passes.
     */
    init {
        promoPrice = -1
    }

    /**
     * True only when isAutoRenewable is 0 and months is exactly 1.
     */
    val isOneMonthCard: Boolean
        get() {
            return isAutoRenewable == MEMBER_CARD_NORMAL && months == 1
        }


    val isAutoSeriesCard: Boolean
        get() {
            return isAutoRenewable == MEMBER_CARD_SERIES
        }

    fun hasPromoDiscountPrice(): Boolean {
        return (promoPrice >= 0 ) && !promoLabel.isNullOrEmpty()
    }


    /**
     * Formats pricePerMonth with UIUtil.regularizePriceShort followed by "元/月". Returns an empty
     * string when pricePerMonth is 0 or less.
     */
    fun getDesc(): String {
        return if (pricePerMonth > 0) {
            String.format("%s元/月", UIUtil.regularizePriceShort(pricePerMonth.toDouble()))
        } else {
            ""
        }
    }

    override fun toString(): String {
        return "productId=$productId; price=$price; promoLabel=$promoLabel; promoPrice=$promoPrice; promoProductId=$promoProductId"
    }


    companion object {
        private const val MEMBER_CARD_NORMAL = 0
        private const val MEMBER_CARD_SERIES = 1
    }
}
