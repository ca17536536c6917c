/*
 * Incremental list whose paging flag and sync counters are stored as a ListInfo row keyed by
 * listInfoId.
 */
package com.tencent.calvaza.modelComponent.networkDomain

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.ListInfo

abstract class GlobalListInfo<T> : IncrementalDataList<T>() {

    /**
     * More is reported only when this batch has items and the parent flag is true, so an empty
     * batch ends paging.
     */
    override var hasMore: Boolean
        get() = data.let { null != it && it.isNotEmpty() && super.hasMore }
        set(value) {
            super.hasMore = value
        }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val listInfo = listInfoId
        if (null == listInfo || listInfo.isEmpty()) {
            // listInfoId 无效时不保存
            return
        }
        // Copies the paging and sync counters into a new ListInfo row and writes it with
        // updateOrReplace.
        val listInfoWithoutId = ListInfo()
        listInfoWithoutId.hasMore = hasMore
        listInfoWithoutId.totalCount = totalCount
        listInfoWithoutId.synckey = synckey
        listInfoWithoutId.syncver = syncver
        listInfoWithoutId.listInfoId = listInfo
        listInfoWithoutId.updateOrReplace(db)
    }

    companion object {
        const val TAG = "GlobalListInfo"
    }
}
