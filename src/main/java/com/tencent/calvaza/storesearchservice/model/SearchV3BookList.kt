/*
 * Incremental search results, grouped into parts and read from the "results" JSON field.
 * handleData only saves each part's books as store book info and writes no list rows.
 * handleSaveListInfo stores the sync key on the list info whose id generateListInfoId derives from
 * the part and list classes, so every instance writes the same row. handleUpdated returns false
 * without touching the database.
 */
package com.tencent.calvaza.storesearchservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storeservice.model.StoreServiceInterface
import com.tencent.calvaza.storesearchservice.domain.SearchV3ResultPart

class SearchV3BookList : IncrementalDataList<SearchV3ResultPart>() {

    override var data: List<SearchV3ResultPart>? = null
        @JSONField(name = "results")
        get
        @JSONField(name = "results")
        set

    var sid: String? = null

    override var updated: List<SearchV3ResultPart>? = null

    override fun handleData(db: SQLiteDatabase, data: List<SearchV3ResultPart>) {
        data.forEach { searchPart ->
            searchPart.books?.forEach { bookInfo ->
                bookInfo.saveStoreBookInfo(db) { bookId ->
                    (ServiceHolder.storeService() as StoreServiceInterface).getBookLectureExtraByStoreBookId(bookId)
                }
            }
        }
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // The list info is looked up by the class-derived id, and its synckey is overwritten with
        // this response's value.
        val listInfo = WRKotlinService.of(ListInfoService::class.java)
                .getListInfo(generateListInfoId())
        listInfo.synckey = synckey
        listInfo.updateOrReplace(db)
    }

    override fun handleUpdated(db: SQLiteDatabase, updated: List<SearchV3ResultPart>) = false

    companion object {
        /**
         * Exposed as a static method for Java callers.
         */
        @JvmStatic
        fun generateListInfoId(): String {
            return IncrementalDataList.generateListInfoId(SearchV3ResultPart::class.java, SearchV3BookList::class.java)
        }
    }
}
