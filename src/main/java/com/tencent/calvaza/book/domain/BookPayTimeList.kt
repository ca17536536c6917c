package com.tencent.calvaza.book.domain

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.modelComponent.network.GlobalListInfo

class BookPayTimeList : GlobalListInfo<BookExtra>() {

    private var data: List<BookExtra>? = null
    private var updated: List<BookExtra>? = null

    override fun getData(): List<BookExtra>? {
        return data
    }

    override fun getUpdated(): List<BookExtra>? {
        return updated
    }

    /**
     * Writes each BookExtra through updateOrReplace, one at a time in list order; an empty list
     * writes nothing.
     */
    override fun handleData(db: SQLiteDatabase, data: List<BookExtra>) {
        for (bookExtra in data) {
            bookExtra.updateOrReplace(db)
        }
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    override fun setData(data: List<BookExtra>?) {
        this.data = data
    }

    override fun setUpdated(updated: List<BookExtra>?) {
        this.updated = updated
    }
}
