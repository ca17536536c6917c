/*
 * Marks a fetched inventory list as the user's collected list (list type 3). On save, it stores
 * the response synckey in the ListInfo row whose id is derived from BookInventoryContent and this
 * class. BookInventoryService reads that synckey back for the next incremental sync.
 */
package com.tencent.calvaza.bookinventoryservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.BookInventoryContent
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

class CollectBookInventoryList(list: BookInventoryList):BookInventoryList(list) {
    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId())
        listInfo.setSynckey(synckey)
        listInfo.updateOrReplace(db)
    }


    override fun getListType() = 3

    companion object {
        fun generateListInfoId(): String {
            return IncrementalDataList.generateListInfoId(BookInventoryContent::class.java,
                    CollectBookInventoryList::class.java)
        }
    }
}
