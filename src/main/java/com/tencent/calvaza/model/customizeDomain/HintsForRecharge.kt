/*
 * Holds four integer recharge hint figures and formats them as key=value text.
 */
package com.tencent.calvaza.model.customizeDomain

class HintsForRecharge {
    /**
     * 订阅内书籍全部单章节价格
     */
    var predictedChapterPrice: Int = 0

    /**
     * 包月预计节省价格
     */
    var predictedSavedMoney: Int = 0

    /**
     * 包月价格
     */
    var pricePerMonth: Int = 0

    /**
     * 充值后赠送的优惠券个数
     */
    var sendCoupons: Int = 0

    /**
     * The output order differs from the field order: with every field at zero, the result is
     * predictedSavedMoney=0,predictedChapterPrice=0,pricePerMonth=0,sendCoupons=0.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("predictedSavedMoney=").append(predictedSavedMoney).append(',')
        sb.append("predictedChapterPrice=").append(predictedChapterPrice)
        sb.append(",pricePerMonth=").append(pricePerMonth).append(',')
        sb.append("sendCoupons=").append(sendCoupons)
        return sb.toString()
    }
}
