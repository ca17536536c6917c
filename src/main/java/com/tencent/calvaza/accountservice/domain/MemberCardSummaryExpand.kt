/*
 * Extensions on MemberCardSummary that decide whether membership is valid and how long it lasts.
 * Validity combines the summary's own expired flags with expiry times held by the shared account
 * setting manager, all in epoch seconds. Remaining days are whole days from now to such an expiry,
 * rounded down. The paying, free and total remain-day properties each first require
 * memberCardValid, and the gift, share and temporary-card checks build on these. Every result
 * reads the current clock, so it can change between calls.
 */
package com.tencent.calvaza.accountservice.domain

import com.tencent.calvaza.model.customize.MemberCardSummary
import com.tencent.calvaza.serviceholder.ServiceHolder
import kotlin.math.floor

/**
 * Takes seconds and compares in milliseconds. For example, an expiry 1.5 days ahead gives 1, and
 * one 12 hours past gives -1, the same as the no-date result.
 */
private fun MemberCardSummary.calculateRemainDays(expirationDate: Long): Int {
    if (expirationDate <= 0) {
        return -1
    }
    return floor((expirationDate * 1000 - System.currentTimeMillis()) / 86400000.0).toInt()
}

fun MemberCardSummary.memberCardValid(): Boolean {
    val nowSec = System.currentTimeMillis() / 1000
    val accountSettingManager = ServiceHolder.accountSettingManager
    // The clock must not be earlier than lastLocalTime, so a clock set back before that time makes
    // the card invalid.
    return (expired == 0) && expiredTime > 0 &&
            nowSec >= accountSettingManager.lastLocalTime && nowSec < accountSettingManager.expirationDate
}

fun MemberCardSummary.payingMemberCardValid(): Boolean {
    val nowSec = System.currentTimeMillis() / 1000
    val accountSettingManager = ServiceHolder.accountSettingManager
    return (expired == 0) && expiredTime > 0 &&
            nowSec >= accountSettingManager.lastLocalTime &&
            nowSec < accountSettingManager.payingMemberCardExpirationDate
}
/**
 * 付费端
 * */
val MemberCardSummary.payingRemainDays: Int get() {
    // Gives -1 when the card is invalid or not paying; 0 means less than one whole day is left.
    if (!memberCardValid() || isPaying == 0) return -1
    return calculateRemainDays(ServiceHolder.accountSettingManager.payingMemberCardExpirationDate)
}
/**
 * 兼容赠送
 * */
val MemberCardSummary.freeRemainDays: Int get() {
    if (!memberCardValid()) return -1
    if (isPaying == 0) {
        return calculateRemainDays(ServiceHolder.accountSettingManager.expirationDate)
    }
    // Free days are how far the total expiry runs past the paying expiry; e.g. a difference of
    // 172800 seconds gives 2.
    val diffTime = ServiceHolder.accountSettingManager.expirationDate -
            ServiceHolder.accountSettingManager.payingMemberCardExpirationDate
    if(diffTime < 0) return -1
    return floor(diffTime * 1000 / 86400000.0).toInt()
}
/**
 * 总端
 * */
val MemberCardSummary.remainDays: Int get() {
    if (!memberCardValid()) return -1
    return calculateRemainDays(ServiceHolder.accountSettingManager.expirationDate)
}

val MemberCardSummary.giftPayingRemindSeconds: Int get() {
    // && binds tighter than ||, so this gives -1 when the card is invalid, or when the gift is
    // expired and no share is active.
    if (!memberCardValid() || giftIsExpired == 1 && shareForCardIsActive == 0) return -1
    val payingExpirationDate = ServiceHolder.payingMemberCardExpirationDate()
    if (payingExpirationDate > 0) {
        // Seconds left until the paying expiry; this goes negative once that time has passed.
        return floor((payingExpirationDate * 1000 - System.currentTimeMillis()) / 1000.0).toInt()
    }
    return -1
}

fun MemberCardSummary.giftMemberCardValid(): Boolean {
    if (giftIsExpired == 0) {
        val remain = giftSendSecs
        val diff = giftPayingRemindSeconds
        // Valid only while at least one second is left and no more than giftSendSecs; e.g. remain
        // 86400 and diff 3600 gives true.
        return 1 <= diff && diff <= remain
    }
    return false
}

fun MemberCardSummary.shareMemberCardValid(): Boolean {
    return shareForCardIsActive == 1
}

fun MemberCardSummary.isTempMemberCard(): Boolean {
    return giftMemberCardValid() || shareMemberCardValid()
}
/**
 * 付费会员卡有效，且不是赠送或分享得到的临时卡
 * */
fun MemberCardSummary.notFreePayingMemberCardValid(): Boolean {
    return payingMemberCardValid() && !isTempMemberCard()
}

fun MemberCardSummary.isExpiredToday(): Boolean {
    // True when less than a whole day is left, because calculateRemainDays rounds down.
    return remainDays == 0
}

fun MemberCardSummary.isPayingExpiredToday(): Boolean {
    return payingRemainDays == 0
}

// Callers that pass the summary as an argument reach the same checks through these.
@JvmName("memberCardValidOf") fun memberCardValid(summary: MemberCardSummary): Boolean = summary.memberCardValid()
@JvmName("payingMemberCardValidOf") fun payingMemberCardValid(summary: MemberCardSummary): Boolean = summary.payingMemberCardValid()
@JvmName("notFreePayingMemberCardValidOf") fun notFreePayingMemberCardValid(summary: MemberCardSummary): Boolean = summary.notFreePayingMemberCardValid()
