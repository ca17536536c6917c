/*
 * Declares a recommendation list response: the list and its incremental updates, display fields,
 * sync counters and paging flags. data and isClearAll map to the JSON keys "recommendList" and
 * "clearAll". Implementations also flatten entries into books, report empty content and handle the
 * response against a SQLite database.
 */
package com.tencent.calvaza.bookservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.domain.InterestBook
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.domain.Banner

interface InterestBookListInterface {

    @get:JSONField(name = "recommendList")
    @set:JSONField(name = "recommendList")
    var data: List<InterestBook>?
    var updated: List<InterestBook>?
    var style: Int
    var banner: Banner?
    var sessionId: String?
    var listInfoId: String?
    var removed: List<String>?
    var hasMore: Boolean
    var synckey: Long
    var syncver: Long
    var totalCount: Int

    @get:JSONField(name = "clearAll")
    @set:JSONField(name = "clearAll")
    var isClearAll: Boolean

    fun handleResponse(db: SQLiteDatabase): Boolean

    fun flatten(): List<StoreBookInfo>

    fun isContentEmpty(): Boolean
}
