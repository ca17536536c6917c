/*
 * Holds an incremental list of BookPromote records whose hooks for saving updated entries and list
 * info do nothing.
 */
package com.tencent.calvaza.book.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.domain.BookPromote
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList

class BookInfoList : IncrementalDataList<BookPromote>() {

    override var data: List<BookPromote>? = null
    override var updated: List<BookPromote>? = null

    /**
     * 处理 Updated 的部分，由各个子类实现
     */
    override fun handleUpdated(db: SQLiteDatabase, updated: List<BookPromote>): Boolean {
        // Always returns false and writes nothing for updated entries.
        return false
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
    }
}
