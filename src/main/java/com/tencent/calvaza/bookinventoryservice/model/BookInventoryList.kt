/*
 * Incremental inventory list that is parsed from the server and written to the local database. The
 * JSON array under booklists fills data. handleData saves each item with updateOrReplaceAll,
 * renaming collected items first. The copy constructor carries over another list's sync, paging
 * and change fields.
 */
package com.tencent.calvaza.bookinventoryservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.BookInventoryContent
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.serviceholder.ServiceHolder

open class BookInventoryList : IncrementalDataList<BookInventoryContent> {

    @get:JSONField(name = "booklists")
    @set:JSONField(name = "booklists")
    override var data: List<BookInventoryContent>? = null

    override var updated: List<BookInventoryContent>? = null

    constructor()

    /**
     * Copies field by field; data, removed and updated end up as shared references, not copies.
     */
    constructor(list: BookInventoryList) : this() {
        listInfoId = list.listInfoId
        synckey = list.synckey
        isClearAll = list.isClearAll
        hasMore = list.hasMore
        totalCount = list.totalCount
        data = list.data
        removed = list.removed
        updated = list.updated
    }

    override fun handleData(db: SQLiteDatabase, data: List<BookInventoryContent>) {
        for (item in data) {
            // Collected lists are shown under the author's display name
            if (item.isCollected) {
                // The author's display name from the user helper plus a fixed suffix replaces the
                // server's name before the item is saved.
                item.name = ServiceHolder.userHelper.getUserNameShowForMySelf(item.author) + "喜欢的书"
            }
            item.updateOrReplaceAll(db)
        }
    }

    /**
     * Returns 0 here; subclasses can override it.
     */
    protected open fun getListType(): Int {
        return 0
    }
}
