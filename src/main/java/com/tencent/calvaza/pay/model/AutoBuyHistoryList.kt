/*
 * Holds the auto-buy history list that fastjson reads and writes under the "updated" key, and
 * plugs it into the GlobalListInfo hooks. Each received entry gets the current login account id
 * and is written to the database. Each removed product id is handed to PayService to close
 * auto-buy for it. The companion holds the type constants and builds the list-info id from the
 * item and list classes.
 */
package com.tencent.calvaza.pay.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.AutoBuyHistory
import com.tencent.calvaza.model.domain.GlobalListInfo
import com.tencent.calvaza.network.WRKotlinService

class AutoBuyHistoryList : GlobalListInfo<AutoBuyHistory>() {
    @JSONField(name = "updated")
    override fun getData(): MutableList<AutoBuyHistory> = super.getData()

    @JSONField(name = "updated")
    override fun setData(value: MutableList<AutoBuyHistory>) {
        super.setData(value)
    }

    override fun handleRemoved(db: SQLiteDatabase, removed: List<String>) {
        // The db handle is not used. This makes one service call per removed id, in list order, so
        // an empty list makes no calls.
        removed.forEach { productId ->
            WRKotlinService.of(PayService::class.java).updateAutoBuyBookClosed(productId)
        }
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<AutoBuyHistory>): Boolean {
        // Returns false for any input and never looks at the list.
        return false
    }

    override fun handleData(db: SQLiteDatabase, list: List<AutoBuyHistory>) {
        list.forEach { history ->
            history.accountId = AccountManager.getInstance().currentLoginAccountId
            history.updateOrReplaceAll(db)
        }
    }

    companion object {

        const val AUTOBUY_TYPE_BOOK = 0
        const val AUTOBUY_TYPE_LECTURE = 1
        const val AUTOBUY_TYPE_AUDIO_NOVEL = 2

        fun generateListInfoId(): String {
            return GlobalListInfo.generateListInfoId(AutoBuyHistory::class.java, AutoBuyHistoryList::class.java)
        }
    }
}
