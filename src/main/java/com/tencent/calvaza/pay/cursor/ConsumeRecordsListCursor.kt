/*
 * Feeds the consumption records list from PayService's consume records cursor. It builds a new
 * ConsumeRecord for each position the cursor can move to and returns null for any other position.
 */
package com.tencent.calvaza.pay.cursor

import android.database.Cursor
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.model.domain.ConsumeRecord
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.store.cursor.AbstractListCursor

internal class ConsumeRecordsListCursor : AbstractListCursor<ConsumeRecord>() {

    override fun queryCursor(): Cursor {
        return WRKotlinService.of(PayService::class.java).consumeRecordsCursor
    }

    override fun queryCanLoadMore(): Boolean {
        // More records can load while the account's total is above the number already stored in
        // the database. For example, 50 against 50 ends paging.
        return AccountSettingManager.getInstance().totalConsumeRecordCount > WRKotlinService.of(PayService::class.java).consumeRecordsTotalCountFromDB
    }

    override fun getItem(position: Int): ConsumeRecord? {
        return if (cursor?.moveToPosition(position) == true) {
            ConsumeRecord().apply {
                convertFrom(cursor)
            }
        } else null
    }

}
