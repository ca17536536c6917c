/*
 * Declares a search result list shaped for fastjson binding, with sync fields and a database
 * handler that returns a Boolean.
 */
package com.tencent.calvaza.bookservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface

interface ContentSearchResultListInterface {
    /**
     * Bound to the JSON key "result" on both read and write.
     */
    @get:JSONField(name = "result")
    @set:JSONField(name = "result")
    var data: List<ContentSearchResultInterface>?

    var hasMore: Boolean

    var listInfoId: String?

    var removed: List<String>?

    val searchCount: Int

    var synckey: Long

    var syncver: Long

    var totalCount: Int

    var updated: List<ContentSearchResultInterface>?

    fun handleResponse(db: SQLiteDatabase): Boolean

    @get:JSONField(name = "clearAll")
    @set:JSONField(name = "clearAll")
    var isClearAll: Boolean

    fun isContentEmpty(): Boolean

}
