/*
 * Forces hasMore to false whenever data is null or empty, and persists the list's paging and sync
 * fields as a ListInfo row keyed by listInfoId.
 */
package com.tencent.calvaza.modelComponent.network

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.ListInfo

abstract class GlobalListInfo<T : Any?> : IncrementalDataList<T>() {

    override var hasMore: Boolean
        get() = if (data.isNullOrEmpty().not()) super.hasMore else false
        set(hasMore) {
            super.hasMore = hasMore
        }

    open override fun handleSaveListInfo(db: SQLiteDatabase) {
        val listInfoId = this.listInfoId
        // Without a listInfoId there is no key for the row, so nothing is saved.
        if (listInfoId.isNullOrEmpty()) {
            toString()
            return
        }
        ListInfo().apply {
            hasMore = this@GlobalListInfo.hasMore
            totalCount = this@GlobalListInfo.totalCount
            synckey = this@GlobalListInfo.synckey
            syncver = this@GlobalListInfo.syncver
            this.listInfoId = this@GlobalListInfo.listInfoId
        }.updateOrReplace(db)
    }

    companion object {
        const val TAG = "GlobalListInfo"
    }
}
