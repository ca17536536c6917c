/*
 * Holds a member card's state as plain mutable fields, mostly integer flags and counters. Its
 * helpers turn the 1/0 flags into booleans, and its toString prints most fields; the object has no
 * other logic.
 */
package com.tencent.calvaza.model.customize

open class MemberCardSummary {

    var day: Int = 0
    /**
     * 最初开通时间
     */
    var startTime: Int = 0
    /**
     * 会员失效的时间
     */
    var expiredTime: Long = 0
    /**
     * 是否失效了
     */
    var expired: Int = 0
    /**
     * 剩余时间戳
     */
    var remainTime: Long = 0

    /**
     * Kotlin names an is-prefixed property's JVM accessors isPaying() and setPaying(), so
     * getIsPaying and setIsPaying below add get/set-style names over the same field.
     * isAutoRenewable is given the same pair.
     */
    var isPaying: Int = 0

    // 当前订阅周期有效结束时间
    var payingRemainTime: Long = 0

    var permanent: Int = 0

    var canUseDiscount: Int = 0

    // 会员卡支付成功，最后协议自动续费的时间戳
    var autoRenewableTime: Int = 0

    // 是否已开启自动续期，0-未开启，1-已开启
    var isAutoRenewable: Int = 0

    var autoRenewableChannel: Int = 0

    /**
     * 是否使用过协议自动续费
     * 0-标识没有使用，1-标识有
     */
    var historyAutoRenewable = 1

    var savedMoney = 0

    var totalFreeReadDay = 0

    var remainCoupon = 0

    // 畅读卡剩余的免费书籍阅读数
    var remainCount = 0

    var giftRemainCount = 0

    var giftIsExpired = 1

    var giftSendSecs = 0

    // 使用分享拿到畅读卡是否正在生效中特权
    var shareForCardIsActive = 0

    var freeBookIds : Set<String> = emptySet()

    /**
     * Only the exact value 1 counts. Because historyAutoRenewable starts at 1, a new summary
     * reports true until that field is set to another value.
     */
    fun hadPaidAutoRenewable(): Boolean {
        return historyAutoRenewable == 1
    }

    fun getIsAutoRenewable(): Int {
        return isAutoRenewable
    }

    fun setIsAutoRenewable(value: Int) {
        isAutoRenewable = value
    }

    fun getIsPaying(): Int {
        return isPaying
    }

    fun setIsPaying(value: Int) {
        isPaying = value
    }
    
    /**
     * This is the same exact-1 test, but on isAutoRenewable, which starts at 0, so a new summary
     * reads false.
     */
    fun isMemberCardAutoPay(): Boolean {
        return isAutoRenewable == 1
    }

    /**
     * freeBookIds is left out of the printed text.
     */
    override fun toString(): String {
        return "MemberCardSummary(startTime=$startTime, expiredTime=$expiredTime, expired=$expired, day=$day, remainTime=$remainTime," +
                " payingRemainTime=$payingRemainTime, permanent=$permanent, isPaying=$isPaying," +
                " canUseDiscount=$canUseDiscount, autoRenewableTime=$autoRenewableTime, isAutoRenewable=$isAutoRenewable," +
                " autoRenewableChannel=$autoRenewableChannel, historyAutoRenewable=$historyAutoRenewable, savedMoney=$savedMoney," +
                " totalFreeReadDay=$totalFreeReadDay, remainCoupon=$remainCoupon, remainCount=$remainCount," +
                " giftRemainCount=${giftRemainCount}, giftIsExpired=${giftIsExpired}, giftSendSecs=${giftSendSecs}," +
                " shareForCardIsActive=${shareForCardIsActive})"
    }

}
