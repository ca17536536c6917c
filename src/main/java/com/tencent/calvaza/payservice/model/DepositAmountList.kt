/*
 * Holds the deposit amount list returned by GetPayAmountList and persists it. fastjson fills data
 * from the "items" key, along with the two discount fields. handleData then records the discount
 * setting before writing each item to the database.
 */
package com.tencent.calvaza.payservice.model

import android.util.Log
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.DepositAmount
import com.tencent.calvaza.modelComponent.network.GlobalListInfo
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog

class DepositAmountList : GlobalListInfo<DepositAmount>() {
    companion object {
        private val TAG = DepositAmountList::class.java.simpleName

        /**
         * Delegates to IncrementalDataList.generateListInfoId with the item class and this list
         * class.
         */
        fun generateListInfoId(): String = IncrementalDataList.generateListInfoId(DepositAmount::class.java, DepositAmountList::class.java)
    }

    /**
     * Both accessors carry the fastjson name, so the JSON key "items" maps onto the inherited data
     * property for reading and writing.
     */
    @get:JSONField(name = "items")
    @set:JSONField(name = "items")
    override var data: List<DepositAmount>? = null
    var haswxdiscount = 0
    override var updated: List<DepositAmount>? = null
    var wxdiscount = 0

    override fun handleData(db: SQLiteDatabase, items: List<DepositAmount>) {
        WRLog.timeLine(Log.DEBUG, TAG, "haswxdiscount = $haswxdiscount, wxdiscount = $wxdiscount")
        // The account setting changes only when haswxdiscount is exactly 1. Any other value,
        // including the default 0, leaves the stored discount as it was, even if wxdiscount is
        // set.
        if (haswxdiscount == 1) {
            ServiceHolder.accountSettingManager.depositWxDiscount = wxdiscount
        }
        // Each item writes itself through replace on the same db handle.
        items.forEach { it.replace(db) }
    }

}
