/*
 * Parses a deposit amount list from JSON "items" and persists it. handleData stores the discount
 * setting in account settings and replaces each DepositAmount row. Updated entries are ignored
 * because handleUpdated returns false.
 */
package com.tencent.calvaza.pay.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.model.domain.DepositAmount
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.util.WRLog

class DepositAmountList : GlobalListInfo<DepositAmount>() {

    companion object {
        /**
         * Built from the two class types alone, so the whole deposit list shares a single list
         * info id.
         */
        fun generateListInfoId(): String {
            return IncrementalDataList.generateListInfoId(DepositAmount::class.java, DepositAmountList::class.java)
        }

        private val TAG : String = DepositAmountList::class.java.simpleName
    }

    override var updated: List<DepositAmount>? = null
    var haswxdiscount: Int = 0
    var wxdiscount : Int = 0
    @set:JSONField(name = "items")
    @get:JSONField(name = "items")
    override var data: List<DepositAmount>? = null

    override fun handleData(db: SQLiteDatabase, items: List<DepositAmount>) {
        WRLog.timeLine(3, TAG, "haswxdiscount = $haswxdiscount, wxdiscount = $wxdiscount")
        // The setting is written only when the flag equals 1; any other flag leaves the previously
        // stored discount as it was.
        if (haswxdiscount == 1) {
            AccountSettingManager.getInstance().setDepositWxDiscount(wxdiscount)
        }
        for (item in items) {
            item.replace(db)
        }
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<DepositAmount>): Boolean = false
}
