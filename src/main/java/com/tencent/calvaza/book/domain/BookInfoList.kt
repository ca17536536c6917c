/*
 * Book list whose data and updated lists both start null.
 */
package com.tencent.calvaza.book.domain

import com.tencent.calvaza.modelComponent.network.IncrementalDataList

/**
 * 图书信息列表，包含数据和更新数据
 */
class BookInfoList : IncrementalDataList<BookPromote>() {

    /**
     * Stays null until assigned.
     */
    override var data: List<BookPromote>? = null
    override var updated: List<BookPromote>? = null
}
