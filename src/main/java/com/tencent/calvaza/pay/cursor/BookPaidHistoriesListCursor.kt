/*
 * Backs the purchased-books list with rows from PayService's buy-book history cursor. Each
 * reachable position becomes a new BuyBookHistoryIntegration, and more pages are requested only
 * while the local copy is short of the account's total.
 */
package com.tencent.calvaza.pay.cursor

import android.database.Cursor
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.model.domain.BuyBookHistoryIntegration
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.store.cursor.AbstractListCursor

internal class BookPaidHistoriesListCursor : AbstractListCursor<BuyBookHistoryIntegration>() {

    override fun queryCursor(): Cursor {
        return WRKotlinService.of(PayService::class.java).buyBookHistoryCursor
    }

    override fun queryCanLoadMore(): Boolean {
        // True while the account's total is above the count stored in the database, e.g. 30
        // against 20. At 20 against 20, or when the local count is larger, paging stops.
        return AccountSettingManager.getInstance().totalBuyBookHistoryCount > WRKotlinService.of(PayService::class.java).buyBookHistoryTotalCountFromDB
    }

    override fun getItem(position: Int): BuyBookHistoryIntegration? {
        return if (cursor?.moveToPosition(position) == true) {
            BuyBookHistoryIntegration().apply { convertFrom(cursor) }
        } else null
    }

}
