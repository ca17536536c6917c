package com.tencent.calvaza.book.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.storeSearch.domain.SearchBookInfo

class InterestBookList : IncrementalDataList<InterestBookList.InterestBook>() {

    var style: Int = 0
    var banner: Banner? = null

    private var data: MutableList<InterestBook>? = null
    private var updated: MutableList<InterestBook>? = null

    /**
     * Both accessors map the JSON key "recommendList" to data.
     */
    @JSONField(name = "recommendList")
    override fun getData(): MutableList<InterestBook>? {
        return data
    }

    override fun getUpdated(): MutableList<InterestBook>? {
        return updated
    }

    @JSONField(name = "recommendList")
    override fun setData(data: MutableList<out InterestBook>?) {
        this.data = data as MutableList<InterestBook>?
    }

    override fun setUpdated(updated: MutableList<out InterestBook>?) {
        this.updated = updated as MutableList<InterestBook>?
    }

    /**
     * 处理 Updated 的部分，由各个子类实现
     */
    override fun handleUpdated(db: SQLiteDatabase, updated: MutableList<out InterestBook>): Boolean {
        // Updated items are not handled: the database is left untouched and false is returned.
        return false
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
    }

    /**
     * Each entry groups books with their reasons. The lists start empty, while reason and reasonId
     * may stay null.
     */
    class InterestBook {
        var books: MutableList<SearchBookInfo> = mutableListOf()
        var reasons: MutableList<String> = mutableListOf()
        var reason: String? = null
        var reasonId: String? = null
    }
}
