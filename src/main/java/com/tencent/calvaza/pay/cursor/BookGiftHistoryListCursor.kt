/*
 * Supplies gift-history rows to the adapter. queryCursor fetches a Cursor from GiftService.
 * getItem positions it and converts that row into a new PresentHistory. queryCanLoadMore returns
 * false.
 */
package com.tencent.calvaza.pay.cursor

import android.database.Cursor

import com.tencent.calvaza.gift.model.GiftService
import com.tencent.calvaza.model.domain.PresentHistory
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.cursor.AbstractListCursor

class BookGiftHistoryListCursor : AbstractListCursor<PresentHistory>() {
    override fun queryCursor(): Cursor = WRKotlinService.of(GiftService::class.java).bookGiftHistoryCursor

    override fun getItem(index: Int): PresentHistory? {
        // A null cursor gives null and an out-of-range index gives false; both return null. Each
        // successful call builds a fresh object.
        val b = cursor?.moveToPosition(index)
        if (b == true) {
            val presentHistory = PresentHistory()
            presentHistory.convertFrom(cursor)
            return presentHistory
        }
        return null

    }

    override fun queryCanLoadMore(): Boolean = false
}
