/*
 * Contract for a store search list read and written with fastjson. handleResponse receives a
 * SQLiteDatabase and reports a Boolean result. StoreSearchList implements every member except
 * isContentEmpty and handleResponse.
 */
package com.tencent.calvaza.accountservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.accountservice.domain.StoreSearchDataInterface

interface StoreSearchListInterface {
    var data: List<StoreSearchDataInterface>?

    fun getStoreSearchData(storeType: Int): StoreSearchDataInterface?

    var hasMore: Boolean

    /**
     * The Kotlin name is isClearAll, but fastjson reads and writes it as clearAll.
     */
    @get:JSONField(name = "clearAll")
    @set:JSONField(name = "clearAll")
    var isClearAll: Boolean

    var listInfoId: String?

    var removed: List<String>?

    var synckey: Long

    var syncver: Long

    var totalCount: Int

    var updated: List<StoreSearchDataInterface>?

    fun isContentEmpty(): Boolean

    fun handleResponse(db: SQLiteDatabase): Boolean
}
