/*
 * Holds recommended books grouped with their reasons, read from the JSON field "recommendList",
 * plus a display style and an optional banner; the hooks for saving updated entries and list info
 * do nothing.
 */
package com.tencent.calvaza.book.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.storeSearch.domain.SearchBookInfo

class InterestBookList : IncrementalDataList<InterestBookList.InterestBook>() {

    var style: Int = 0
    var banner: Banner? = null

    @get:JSONField(name = "recommendList") @set:JSONField(name = "recommendList") override var data: List<InterestBook>? = null
    override var updated: List<InterestBook>? = null

    /**
     * 处理 Updated 的部分，由各个子类实现
     */
    override fun handleUpdated(db: SQLiteDatabase, updated: List<InterestBook>): Boolean {
        return false
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
    }

    /**
     * One recommendation group: its books, a list of reasons, and a single reason with its id;
     * both lists start empty rather than null.
     */
    class InterestBook {
        var books: MutableList<SearchBookInfo> = mutableListOf()
        var reasons: MutableList<String> = mutableListOf()
        var reason: String? = null
        var reasonId: String? = null
    }
}
