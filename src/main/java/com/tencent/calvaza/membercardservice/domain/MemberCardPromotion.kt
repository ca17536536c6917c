/*
 * A promotion entry read from the card list's promoItem field, shown or hidden based on showType
 * and the current account's paying state.
 */
package com.tencent.calvaza.membercardservice.domain

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager

class MemberCardPromotion {

    var price: Int = 0
    var url: String = ""
    var label: String = ""
    var description: String = ""
    var showType: Int = 0

    /**
     * With showType 1 it shows only when the summary's isPaying is 0, and any other showType
     * always shows it.
     */
    fun canShow() = when (showType) {
        0 -> true
        1 -> AccountManager.instance.memberCardSummary.isPaying == 0
        else -> true
    }

    fun toJsonString(): String {
        return JSON.toJSONString(this)
    }

    override fun toString(): String {
        return toJsonString()
    }

}
