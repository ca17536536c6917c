/*
 * Holds four integer recharge-hint figures, each defaulting to zero, and prints them as
 * comma-separated name=value pairs.
 */
package com.tencent.calvaza.membership.model

class HintsForRecharge {
    var predictedSavedMoney: Int = 0
    var predictedChapterPrice: Int = 0
    var pricePerMonth: Int = 0
    var sendCoupons: Int = 0

    override fun toString(): String {
        return "predictedSavedMoney=$predictedSavedMoney,predictedChapterPrice=$predictedChapterPrice,pricePerMonth=$pricePerMonth,sendCoupons=$sendCoupons"
    }
}
