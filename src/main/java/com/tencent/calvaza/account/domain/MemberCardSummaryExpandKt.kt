/*
 * Extension functions that judge a MemberCardSummary's membership state. Validity and remaining
 * days combine the summary's own fields with the expirationDate and lastLocalTime held by
 * AccountSettingManager.instance, compared in seconds against the device clock. getRemainDays
 * returns -1 unless memberCardValid holds, and isExpiredToday builds on it.
 */
@file:JvmName("MemberCardSummaryExpandKt")

package com.tencent.calvaza.account.domain

import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.model.customize.MemberCardSummary

import java.util.Date
import kotlin.math.floor

/**
 * 根据过期时间（秒）计算剩余天数，过期时间无效时返回 -1
 */
private fun MemberCardSummary.calculateRemainDays(expirationDate: Long): Int {
    if (expirationDate <= 0) return -1
    // The expiry is reduced by 20 seconds, then converted to milliseconds. Example: an expiry
    // 172820 seconds from now gives 172800000 ms, and the floor of 2.0 gives 2 days.
    val remainMillions = ((expirationDate - 20) * 1000 - System.currentTimeMillis())
    return floor((remainMillions / 86400000.0)).toInt()
}

/**
 * 获取自动续费时间
 */
fun MemberCardSummary.nextAutoPayDate(): Date {
    // autoRenewableTime is in seconds and is multiplied as a Long into milliseconds for Date.
    val timeSeconds = autoRenewableTime
    return Date(timeSeconds * 1000L)
}

/**
 * 获取会员卡剩余天数，
 * 会员卡无效时返回 -1
 */
fun MemberCardSummary.getRemainDays(): Int {
    return if (!memberCardValid()) {
        -1
    } else {
        calculateRemainDays(AccountSettingManager.instance.expirationDate)
    }
}

/**
 * 会员卡是否有效
 */
fun MemberCardSummary.memberCardValid(): Boolean {
    val nowTime = System.currentTimeMillis() / 1000
    val accountSettings = AccountSettingManager.instance
    // nowTime is in seconds, so a device clock set earlier than lastLocalTime makes the card
    // invalid.
    return expired == 0
            && expiredTime > 0
            && nowTime >= accountSettings.lastLocalTime
            && nowTime < accountSettings.expirationDate
}

/**
 * 判断是否是普通用户
 */
fun MemberCardSummary.isFreeUsing(): Boolean {
    return isPaying == 0 && !permanentMemberShip()
}

/**
 * 判断是否是付费用户
 */
fun MemberCardSummary.isPayingBenefit(): Boolean {
    return isPaying == 1 || permanentMemberShip()
}

/**
 * 是否今天过期
 */
fun MemberCardSummary.isExpiredToday(): Boolean {
    // Zero means less than a day is left after the 20-second margin; -1 from an invalid card never
    // counts.
    return getRemainDays() == 0
}

/**
 * 是否曾经是会员用户
 */
fun MemberCardSummary.hasEverGottenMemberCard(): Boolean {
    return expiredTime > 0
}

fun MemberCardSummary.permanentMemberShip(): Boolean {
    return permanent == 1
}

/**
 * 是否可以购买系列"会员卡"
 */
fun MemberCardSummary.canBuySeriesMemberCard(): Boolean {
    return isAutoRenewable != 1
}

fun MemberCardSummary.canCancelAutoPay(): Boolean {
    return isMemberCardAutoPay()
}
