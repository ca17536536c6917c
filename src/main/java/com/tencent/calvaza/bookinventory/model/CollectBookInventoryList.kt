/*
 * Wraps a parsed BookInventoryList as the collected variant. It reports list type 3, and when list
 * info is saved it stores the current synckey under an id built from BookInventoryContent and this
 * class.
 */
package com.tencent.calvaza.bookinventory.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.BookInventoryContent
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

class CollectBookInventoryList(list: BookInventoryList) : BookInventoryList(list) {
    override fun getListType(): Int {
        return 3
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // Loads the list-info entry for that id, sets the synckey and writes it back with
        // updateOrReplace.
        val listInfoService = WRKotlinService.of(ListInfoService::class.java)
        val listInfo = listInfoService.getListInfo(generateListInfoId())
        listInfo.setSynckey(synckey)
        listInfo.updateOrReplace(db)
    }

    companion object {
        /**
         * Passes this class as the second argument, which separates the id from the one
         * MyBookInventoryList builds.
         */
        fun generateListInfoId(): String {
            return IncrementalDataList.generateListInfoId(BookInventoryContent::class.java, CollectBookInventoryList::class.java)
        }
    }
}
