/*
 * Holds content search results read from the JSON field "result", together with the keyword
 * searched for; updated entries are ignored, and toString prints hasMore followed by one result
 * per line.
 */
package com.tencent.calvaza.book.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.domain.ContentSearchResult
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo

class ContentSearchResultList : GlobalListInfo<ContentSearchResult>() {

    /**
     * The JSONField annotations on the getter and the setter map this property to the key "result"
     * for both reading and writing.
     */
    @get:JSONField(name = "result") @set:JSONField(name = "result") override var data: List<ContentSearchResult>? = null

    override var updated: List<ContentSearchResult>? = null

    /**
     * The keyword these results were searched for; set by the caller, not sent by the server.
     */
    var keyword: String? = null

    /**
     * 处理 Updated 的部分，由各个子类实现
     */
    override fun handleUpdated(db: SQLiteDatabase, updated: List<ContentSearchResult>): Boolean {
        return false
    }

    override fun toString(): String {
        val str = StringBuilder()
        str.append("canChange:${this.hasMore}").appendLine()
        // When data is null, only the first line is produced.
        this.data?.let {
            for (datum in it) {
                str.append(datum).appendLine()
            }
        }
        return str.toString()
    }
}
