/*
 * Holds a global list of BookExtra records; handleData saves each record, while updated entries
 * are ignored.
 */
package com.tencent.calvaza.book.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo

class BookPayTimeList : GlobalListInfo<BookExtra>() {
    override var data: List<BookExtra>? = null
    override var updated: List<BookExtra>? = null

    override fun handleUpdated(db: SQLiteDatabase, updated: List<BookExtra>): Boolean {
        return false
    }

    override fun handleData(db: SQLiteDatabase, data: List<BookExtra>) {
        // Each extra saves itself through its own updateOrReplace on the given database; an empty
        // list writes nothing.
        data.forEach {extra->
            extra.updateOrReplace(db)
        }
    }
}
