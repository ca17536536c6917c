package com.tencent.calvaza.book.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.domain.ContentSearchResult
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo

class ContentSearchResultList : GlobalListInfo<ContentSearchResult>() {

    private var data: MutableList<ContentSearchResult>? = null

    private var updated: MutableList<ContentSearchResult>? = null

    /**
     * Getter and setter both map the JSON key "result", so parsing and writing use the same name.
     */
    @JSONField(name = "result")
    override fun getData(): MutableList<ContentSearchResult>? {
        return data
    }

    override fun getUpdated(): MutableList<ContentSearchResult>? {
        return updated
    }

    @JSONField(name = "result")
    override fun setData(data: MutableList<out ContentSearchResult>?) {
        this.data = data as MutableList<ContentSearchResult>?
    }

    override fun setUpdated(updated: MutableList<out ContentSearchResult>?) {
        this.updated = updated as MutableList<ContentSearchResult>?
    }

    /**
     * 处理 Updated 的部分，由各个子类实现
     */
    override
    fun handleUpdated(db: SQLiteDatabase, updated: MutableList<out ContentSearchResult>): Boolean {
        return false
    }

    override fun toString(): String {
        val str = StringBuilder()
        // hasMore is printed under the label canChange. With null data, only this line is output.
        str.append("canChange:${this.hasMore}").appendLine()
        this.data?.let {
            for (datum in it) {
                str.append(datum).appendLine()
            }
        }
        return str.toString()
    }
}
