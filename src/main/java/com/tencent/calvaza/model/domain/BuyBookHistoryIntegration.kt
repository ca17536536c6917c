package com.tencent.calvaza.model.domain

import android.database.Cursor
import moai.storage.Convertable

/**
 * One row of the bought-books history list: the purchase record with its book and, for a lecture,
 * its review pay record (BuyHistory reads both from the joined columns of the same cursor).
 */
class BuyBookHistoryIntegration : Convertable {
    /** Always set by convertFrom, which is how every row is made. */
    lateinit var buyBookHistory: BuyHistory

    override fun convertFrom(cursor: Cursor?) {
        buyBookHistory = BuyHistory().apply { convertFrom(cursor) }
    }
}
