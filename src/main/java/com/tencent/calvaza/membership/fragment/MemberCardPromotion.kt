package com.tencent.calvaza.membership.fragment

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager

class MemberCardPromotion {

    var price = 0
    var showType = 0
    var label: String = ""
    var description: String = ""
    var url: String = ""

    // With showType 1 the promotion is only shown while the user is not paying
    fun canShow(): Boolean {
        // Any showType other than 1 is always shown.
        if (showType == 1 && AccountManager.getInstance().memberCardSummary.isPaying != 0) {
            return false
        }
        return true
    }

    fun toJsonString(): String {
        return JSON.toJSONString(this)
    }

    /**
     * Logging a promotion prints its JSON form, including price, label and url.
     */
    override fun toString(): String {
        return toJsonString()
    }
}
