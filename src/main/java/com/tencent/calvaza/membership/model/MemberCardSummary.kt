/*
 * Keeps a member card's status as plain integers, where flags use 1 for true, and answers
 * questions about it through small predicates. The remaining-day and validity checks read the
 * expiration date from AccountSettingManager instead of this object's own expiredTime.
 * memberCardValid combines both sources. All stored times are seconds and are converted to
 * milliseconds wherever a Date or Calendar is built.
 */
package com.tencent.calvaza.membership.model

import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.util.DateUtil
import java.util.Calendar
import java.util.Date

open class MemberCardSummary {
    // basic information
    var expiredTime: Int = 0
    var expired:Int = 0
    var remainTime: Int = 0
    var isAutoRenewable: Int = 0
    var autoRenewableChannel: Int = 0
    /**
     * Starts at 1, so hadPaidAutoRenewable reports true until a loaded value says otherwise.
     */
    var historyAutoRenewable: Int = 1
    var autoRenewableTime: Int = 0
    var savedMoney: Int = 0
    var day: Int = 0
    var permanent: Int = 0
    var isPaying: Int = 0

    var totalFreeReadDay: Int = 0
    var remainCoupon: Int = 0
    var remainCount: Int = 0
    var freeBookIds: Set<String> = setOf()
    var startTime: Int = 0

    /**
     * startTime is not included in this string, and freeBookIds is printed under the name
     * freeBooks.
     */
    override fun toString(): String {
        return "expiredTime=$expiredTime,expired=$expired,remainTime=$remainTime" +
                ",isAutoRenewable=$isAutoRenewable,autoRenewableChannel=$autoRenewableChannel" +
                ",historyAutoRenewable=$historyAutoRenewable,autoRenewableTime=$autoRenewableTime" +
                ",savedMoney=$savedMoney,day=$day,permanent=$permanent" +
                ",isPaying=$isPaying,totalFreeReadDay=$totalFreeReadDay,remainCoupon=$remainCoupon" +
                ",remainCount=$remainCount,freeBooks=$freeBookIds"
    }

    /**
     * A var named isPaying gets the JVM accessors isPaying()/setPaying(), so these explicit
     * methods add the getIsPaying/setIsPaying names without clashing.
     */
    fun setIsPaying(isPaying: Int) {
        this.isPaying = isPaying
    }
    fun getIsPaying() = isPaying

    fun setIsAutoRenewable(isAutoRenewable: Int) {
        this.isAutoRenewable =  isAutoRenewable
    }
    fun getIsAutoRenewable() = isAutoRenewable

    fun hadPaidAutoRenewable() = historyAutoRenewable == 1

    fun isMemberCardAutoPay(): Boolean = isAutoRenewable == 1

    /**
     * Targets midnight at the end of the expiry day, then floors the day difference. Example:
     * expiry at 10:00 on day D plus a day minus 20 s gives 09:59:40 on D+1, which truncates to
     * 00:00 on D+1. At 15:00 on D that is 9 h away, 0.375 days, so the result is 0. An expiry at
     * exactly 00:00 on D gives 23:59:40 on D, which truncates back to 00:00 on D.
     */
    fun getRemainDays(): Int {
        val endTime: Calendar = Calendar.getInstance()
        //到期时间加一天再减20s，取当天零点
        endTime.setTimeInMillis((AccountSettingManager.getInstance().expirationDate + 86400 - 20).toLong() * 1000)
        endTime.set(Calendar.HOUR_OF_DAY, 0)
        endTime.set(Calendar.MINUTE, 0)
        endTime.set(Calendar.SECOND, 0)
        endTime.set(Calendar.MILLISECOND, 0)
        val answer: Date = endTime.getTime()
        val now = Date()
        // floor instead of a plain toInt keeps past times negative. For example, -0.5 days becomes
        // -1 rather than 0, so isExpiredToday turns false once the end has passed.
        return kotlin.math.floor(((answer.time - now.time) / (1000.0 * 3600 * 24))).toInt()
    }

    fun isExpiredToday(): Boolean = getRemainDays() == 0

    fun canCancelAutoPay(): Boolean {
        // Needs auto-pay on and exactly this channel value. Auto-pay on any other channel returns
        // false.
        return isMemberCardAutoPay() && autoRenewableChannel == 130
    }

    fun nextAutoPayDate(): String {
        // The 1000L multiplier makes the product a Long, so seconds beyond about 24 days cannot
        // overflow Int.
        val date = Date(autoRenewableTime * 1000L)
        return DateUtil.getFormat_yyyyMMddWhileNotThisYear(date)
    }

    /**
     * 会员卡未过期，且当前时间在本地记录的有效期内
     */
    fun memberCardValid(): Boolean{
        // Seconds, the same unit as lastLocalTime and expirationDate. A clock earlier than
        // lastLocalTime makes the card invalid even before expiry.
        val now = System.currentTimeMillis() / 1000
        val accountSettingManager = AccountSettingManager.getInstance()
        return (expired == 0
                && expiredTime > 0
                && now >= accountSettingManager.lastLocalTime
                && now < accountSettingManager.expirationDate)
    }

    fun hasEverGottenMemberCard(): Boolean {
        return expiredTime > 0
    }

    fun canBuySeriesMemberCard(): Boolean {
        // Blocked only when isAutoRenewable is exactly 1. Any other value allows buying.
        return isAutoRenewable != 1
    }

    /**
     * For isPaying of 0 or 1 this is the opposite of isPayingBenefit. A non-permanent card with
     * any other isPaying value makes both false.
     */
    fun isFreeUsing(): Boolean{
        return isPaying == 0 && !permanentMemberShip()
    }

    fun isPayingBenefit(): Boolean {
        return isPaying == 1 || permanentMemberShip()
    }

    fun permanentMemberShip(): Boolean {
        return permanent == 1
    }

    fun canReceiveMemberCard(): Boolean {
        return totalFreeReadDay > 0
    }
}
