/*
 * Holds the card status codes, a shortcut to the member card service, and status(), which maps a
 * summary to one code.
 */
@file:JvmName("MemberCardServiceKt")

package com.tencent.calvaza.membercardservice.model

import com.tencent.calvaza.account.isPayingBenefit
import com.tencent.calvaza.accountservice.domain.memberCardValid
import com.tencent.calvaza.model.customize.MemberCardSummary
import com.tencent.calvaza.network.WRKotlinService

const val NO_CARD = 0

const val FREE_CARD = 1

const val PAYING_CARD = 2

fun memberCardService():MemberCardService = WRKotlinService.of(MemberCardService::class.java)

/**
 * A valid card is PAYING_CARD only when isPayingBenefit holds; an invalid card is NO_CARD.
 */
fun MemberCardSummary.status(): Int {
    return if(memberCardValid()) {
        if(isPayingBenefit()) {
            PAYING_CARD // 付费会员
        } else {
            FREE_CARD // 免费领取
        }
    } else{
        NO_CARD
    }
}
