/*
 * Incremental book list model for fastjson parsing.
 */
package com.tencent.calvaza.exchangeservice.domain

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.modelComponent.network.IncrementalDataList

class RecommendBookList() : IncrementalDataList<Book>() {

    /**
     * Annotating both the getter and the setter maps the JSON key "books" onto data.
     */
    @get:JSONField(name = "books")
    @set:JSONField(name = "books")
    override var data: List<Book>? = null

    override var updated: List<Book>? = null

    /**
     * Defaults to an empty list rather than null.
     */
    var recentBooks: List<ReadingBookInfo> = mutableListOf()
}
