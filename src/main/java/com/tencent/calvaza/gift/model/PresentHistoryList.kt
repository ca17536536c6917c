/*
 * Persists a downloaded list of present-history records. handleData tags each record with the
 * currently logged-in account id, writes it through updateOrReplaceAll and logs the ones still
 * marked unread. The item property reads and writes the inherited data list, and handleUpdated
 * always returns false.
 */
package com.tencent.calvaza.gift.model

import android.util.Log
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.GlobalListInfo
import com.tencent.calvaza.model.domain.PresentHistory
import com.tencent.calvaza.util.WRLog

class PresentHistoryList : GlobalListInfo<PresentHistory>() {

    var item: List<PresentHistory>
        get() = data
        set(value) {
            data = value
        }

    override fun handleData(db: SQLiteDatabase, histories: List<PresentHistory>) {
        WRLog.log(Log.DEBUG, "GiftHistoryList", "PresentHistoryList handle data:${histories.size}")
        // The account id is read once per batch, so every record in one call gets the same owner.
        val accountId = AccountManager.getInstance().currentLoginAccountId
        for (present in histories) {
            present.accountId = accountId
            present.updateOrReplaceAll(db)
            if (present.unread) {
                WRLog.log(Log.DEBUG, "GiftHistoryList",
                        "gift history unread:$present,book:${present.book}")
            }
        }
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<PresentHistory>): Boolean {
        return false
    }

    companion object {

        fun generateListInfoId(): String {
            return GlobalListInfo.generateListInfoId(PresentHistory::class.java,
                    PresentHistoryList::class.java)
        }
    }
}
