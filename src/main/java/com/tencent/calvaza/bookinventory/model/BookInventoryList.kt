/*
 * Parses a page of book lists from the booklists JSON field and writes each entry to the local
 * database. Subclasses differ in the list type they report and in how they save sync state.
 */
package com.tencent.calvaza.bookinventory.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.BookInventoryContent
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.user.UserHelper

open class BookInventoryList : IncrementalDataList<BookInventoryContent> {

    @get:JSONField(name="booklists")
    @set:JSONField(name="booklists")
    override var data: List<BookInventoryContent>? = null

    override var updated: List<BookInventoryContent>? = null

    constructor()

    /**
     * The subclasses use this copy constructor to rewrap a parsed list. It copies references, so
     * data, removed and updated stay shared with the source.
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

    /**
     * Collected entries get their name rewritten to the author's display name plus a fixed suffix,
     * and then updateOrReplaceAll(db) is called on every item.
     */
    override fun handleData(db: SQLiteDatabase, data: List<BookInventoryContent>) {
        for (item in data) {
            if (item.isCollected) {
                item.name = UserHelper.getUserNameShowForMySelf(item.author) + "喜欢的书"
            }
            item.updateOrReplaceAll(db)
        }
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<BookInventoryContent>): Boolean {
        return false
    }

    protected open fun getListType(): Int {
        return 0
    }

    /**
     * The base class saves nothing here; the two subclasses store the synckey.
     */
    override fun handleSaveListInfo(db: SQLiteDatabase) {

    }

    companion object {
        private val TAG = BookInventoryList::class.java.simpleName
    }
}
