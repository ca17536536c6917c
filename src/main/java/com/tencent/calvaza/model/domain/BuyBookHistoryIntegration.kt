package com.tencent.calvaza.model.domain

import android.database.Cursor
import moai.storage.Convertable

/**
 * One row of the bought-books history list: the purchase record with its book and, for a lecture,
 * its review pay record (BuyHistory reads both from the joined columns of the same cursor).
 */
class BuyBookHistoryIntegration : Convertable {
    var buyBookHistory: BuyHistory? = null

    override fun convertFrom(cursor: Cursor?) {
        buyBookHistory = BuyHistory().apply { convertFrom(cursor) }
    }
}
