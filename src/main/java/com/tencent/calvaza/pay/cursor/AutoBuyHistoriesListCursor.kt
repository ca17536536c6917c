/*
 * Lists the locally stored auto-buy history rows: PayService supplies the cursor, each reachable
 * position is read into a new AutoBuyHistory, and paging is never offered.
 */
package com.tencent.calvaza.pay.cursor

import android.database.Cursor
import com.tencent.calvaza.model.domain.AutoBuyHistory
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.store.cursor.AbstractListCursor

class AutoBuyHistoriesListCursor : AbstractListCursor<AutoBuyHistory>() {
    override fun getItem(position: Int): AutoBuyHistory? {
        return if (cursor?.moveToPosition(position) == true) {
            AutoBuyHistory().apply { convertFrom(cursor) }
        } else null
    }

    override fun queryCanLoadMore(): Boolean {
        // Paging is off, so the list holds only what the cursor already returns.
        return false
    }

    override fun queryCursor(): Cursor {
        return WRKotlinService.of(PayService::class.java).autoBuyHistoriesCursor
    }
}
