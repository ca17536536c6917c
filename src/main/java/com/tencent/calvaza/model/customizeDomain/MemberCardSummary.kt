/*
 * Carries a membership card's status as plain Int fields, most read as 0/1 flags, with two helpers
 * that test flags against 1 and a toString that lists the values.
 */
package com.tencent.calvaza.model.customizeDomain

open class MemberCardSummary {

    var expiredTime: Int = 0

    var expired: Int = 0

    var remainTime: Int = 0

    var isAutoRenewable: Int = 0
    var payingRemainTime: Int = 0
    var autoRenewableChannel: Int = 0
    var autoRenewableTime: Int = 0
    /**
     * Defaults to 1, so hadPaidAutoRenewable returns true unless incoming data sets this to
     * another value.
     */
    var historyAutoRenewable: Int = 1
    var savedMoney: Int = 0
    var day: Int = 0
    var startTime: Int = 0
    var permanent: Int = 0
    var isPaying: Int = 0
    var totalFreeReadDay: Int = 0
    var remainCoupon: Int = 0
    var remainCount: Int = 0
    /**
     * Starts as an empty read-only set, so callers can read it without a null check.
     */
    var freeBookIds = setOf<String>()

    /**
     * For a property named isAutoRenewable, Kotlin generates the accessors isAutoRenewable() and
     * setAutoRenewable(). These explicit methods add the getIsAutoRenewable/setIsAutoRenewable
     * names as well.
     */
    fun getIsAutoRenewable(): Int {
        return isAutoRenewable
    }

    fun setIsAutoRenewable(isAutoRenewable: Int) {
        this.isAutoRenewable = isAutoRenewable
    }

    fun getIsPaying(): Int {
        return isPaying
    }

    fun setIsPaying(isPaying: Int) {
        this.isPaying = isPaying
    }


    /**
     * Only the exact value 1 counts as true. Any other number, including 2, returns false.
     */
    fun hadPaidAutoRenewable(): Boolean {
        return historyAutoRenewable == 1
    }

    fun isMemberCardAutoPay(): Boolean {
        return isAutoRenewable == 1
    }


    override fun toString(): String {
        return "expiredTime=$expiredTime,expired=$expired,remainTime=$remainTime,isAutoRenewable=$isAutoRenewable," +
                "autoRenewableChannel=$autoRenewableChannel,historyAutoRenewable=$historyAutoRenewable," +
                "autoRenewableTime=$autoRenewableTime,savedMoney=$savedMoney,day=$day,permanent=$permanent,isPaying=$isPaying," +
                "totalFreeReadDay=$totalFreeReadDay,remainCoupon=$remainCoupon,remainCount=$remainCount,freeBooks=$freeBookIds"
    }
}
