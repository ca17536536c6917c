/*
 * Wraps a parsed BookInventoryList as the user's own variant. It reports list type 1 and stores
 * the synckey under a list-info id built from BookInventoryContent and this class.
 */
package com.tencent.calvaza.bookinventory.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.BookInventoryContent
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService

class MyBookInventoryList(list: BookInventoryList) : BookInventoryList(list) {

    override fun getListType(): Int {
        return 1
    }

    /**
     * Saves the synckey the same way CollectBookInventoryList does; only the id differs, because a
     * different class is passed to generateListInfoId.
     */
    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val listInfoService = WRKotlinService.of(ListInfoService::class.java)
        val listInfo = listInfoService.getListInfo(generateListInfoId())
        listInfo.setSynckey(synckey)
        listInfo.updateOrReplace(db)
    }

    companion object {
        fun generateListInfoId(): String {
            return IncrementalDataList.generateListInfoId(BookInventoryContent::class.java, MyBookInventoryList::class.java)
        }
    }
}
