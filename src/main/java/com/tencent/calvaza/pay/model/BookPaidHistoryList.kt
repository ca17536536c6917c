/*
 * Stores the paid-book history that arrives under the JSON key "history" for the account that is
 * logged in now. The list-info id is built from that account's vid, so each account gets its own
 * id. Clearing goes through PayService and ignores the database it is given. handleData saves the
 * server's total count to account settings, then writes every entry with the current account id
 * and logs the count and the time taken.
 */
package com.tencent.calvaza.pay.model

import android.util.Log
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.model.domain.BuyHistory
import com.tencent.calvaza.model.domain.GlobalListInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.WRLog

// data 实际类型是 List<BuyHistory>
class BookPaidHistoryList : GlobalListInfo<BuyHistory>() {
    @JSONField(name = "history")
    override fun getData(): MutableList<BuyHistory> = super.getData()

    @JSONField(name = "history")
    override fun setData(value: MutableList<BuyHistory>) {
        super.setData(value)
    }

    override fun getListInfoId(): String {
        return generateListInfoId(AccountManager.getInstance().currentLoginAccountVid)
    }

    override fun clearAll(database: SQLiteDatabase?) {
        WRKotlinService.of(PayService::class.java).clearLocalBuyHistory()
    }

    override fun handleData(db: SQLiteDatabase, histories: List<BuyHistory>) {

        val now = System.currentTimeMillis()

        WRLog.log(3, TAG, "load buy book history count:" + histories.size)
        // totalCount comes from the base list and is stored even when histories is empty.
        AccountSettingManager.getInstance().totalBuyBookHistoryCount = totalCount
        val accountId = AccountManager.getInstance().currentLoginAccountId

        histories.forEach { history ->
            history.reviewPayRecord?.let {
                it.hid = history.hid
                it.accountId = accountId
            }
            history.accountId = accountId
            history.updateOrReplaceAll(db)
        }
        Log.e(TAG, "cost time: ${System.currentTimeMillis() - now}")
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<BuyHistory>): Boolean {
        return false
    }

    companion object {
        private val TAG = BookPaidHistoryList::class.java.simpleName
        fun generateListInfoId(vid: String): String {
            return GlobalListInfo.generateListInfoId(BuyHistory::class.java, BookPaidHistoryList::class.java, vid)
        }
    }
}
