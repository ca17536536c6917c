/*
 * Builds a one-line summary of an account's member card and coin balance, with the entries joined
 * by " · ".
 */
package com.tencent.calvaza.util.action

import com.tencent.calvaza.account.domain.getRemainDays
import com.tencent.calvaza.account.domain.isExpiredToday
import com.tencent.calvaza.account.domain.memberCardValid
import com.tencent.calvaza.account.domain.permanentMemberShip
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.util.WRUIUtil

interface GetAccountInfoAction {

    fun getAccountInfoText(account: Account): String {
        val infoList = mutableListOf<String>()

        // Only a valid card adds an entry; the when checks permanent membership first, then expiry
        // today, then positive remaining days, and otherwise adds an empty string.
        if (account.memberCard?.memberCardValid() == true) {
            infoList.add(when {
                account.memberCard!!.permanentMemberShip() -> "无限卡终身会员"
                account.memberCard!!.isExpiredToday() -> "无限卡今日到期"
                account.memberCard!!.getRemainDays() > 0 -> "无限卡 ${account.memberCard!!.getRemainDays()} 天"
                else -> ""
            })
        }
        // The balance is shown only when positive, formatted by WRUIUtil.regularizePrice.
        if (account.balance > 0) {
            infoList.add("余额 ${WRUIUtil.regularizePrice(account.balance)} 书币")
        }

        // With no entries the result is an empty string.
        return infoList.joinToString(" · ")
    }
}
