/*
 * Pay-time list whose handleData writes each BookExtra to the given database one at a time, in
 * list order.
 */
package com.tencent.calvaza.book.domain

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.modelComponent.network.GlobalListInfo

class BookPayTimeList : GlobalListInfo<BookExtra>() {

    override var data: List<BookExtra>? = null
    override var updated: List<BookExtra>? = null

    override fun handleData(db: SQLiteDatabase, data: List<BookExtra>) {
        for (bookExtra in data) {
            // An empty list writes nothing.
            bookExtra.updateOrReplace(db)
        }
    }

}
