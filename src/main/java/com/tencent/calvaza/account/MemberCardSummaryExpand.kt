/*
 * Adds yes/no checks and a date to MemberCardSummary by reading its int flag fields. A value of 1
 * marks a set flag, and permanent membership counts as paying.
 */
package com.tencent.calvaza.account

import com.tencent.calvaza.model.customize.MemberCardSummary
import java.util.Date

fun MemberCardSummary.permanentMemberShip(): Boolean {
    return permanent == 1
}

fun MemberCardSummary.hasEverGottenMemberCard() : Boolean {
    return expiredTime > 0
}

fun MemberCardSummary.isPayingBenefit() : Boolean {
    return isPaying == 1 || permanentMemberShip()
}

/**
 * When isPaying is neither 0 nor 1 and the membership is not permanent, isPayingBenefit and
 * isFreeUsing both return false.
 */
fun MemberCardSummary.isFreeUsing(): Boolean {
    return isPaying == 0 && !permanentMemberShip()
}

fun MemberCardSummary.canCancelAutoPay(): Boolean {
    return isMemberCardAutoPay() && autoRenewableChannel == 130
}

fun MemberCardSummary.canBuySeriesMemberCard(): Boolean {
    return isAutoRenewable != 1
}

/**
 * autoRenewableTime is in seconds, so 1700000000 becomes 1700000000000 ms for Date.
 */
fun MemberCardSummary.nextAutoPayDate() : Date {
    return Date(autoRenewableTime * 1000L)
}

fun MemberCardSummary.canReceiveGiftMemberCard(): Boolean {
    return giftIsExpired == 1 && giftRemainCount > 0
}

// Callers that pass the summary as an argument reach the same checks through these.
@JvmName("hasEverGottenMemberCardOf") fun hasEverGottenMemberCard(summary: MemberCardSummary): Boolean = summary.hasEverGottenMemberCard()
@JvmName("isPayingBenefitOf") fun isPayingBenefit(summary: MemberCardSummary): Boolean = summary.isPayingBenefit()
