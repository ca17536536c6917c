package com.tencent.calvaza.book.domain

import com.tencent.calvaza.modelComponent.network.IncrementalDataList

/**
 * 图书信息列表，包含数据和更新数据
 */
class BookInfoList : IncrementalDataList() {

    private var data: List<BookPromote>? = null
    private var updated: List<BookPromote>? = null

    override fun getData(): List<BookPromote>? {
        return data
    }

    override fun getUpdated(): List<BookPromote>? {
        return updated
    }

    /**
     * The cast is unchecked, so a wrong element type fails only when an element is later read as
     * BookPromote.
     */
    override fun setData(data: List<*>?) {
        this.data = data as List<BookPromote>?
    }

    override fun setUpdated(updated: List<*>?) {
        this.updated = updated as List<BookPromote>?
    }
}
