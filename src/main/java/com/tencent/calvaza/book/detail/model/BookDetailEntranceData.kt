/*
 * Records which page opened book details, with promotion fields kept in the base class and an
 * optional review id.
 */
package com.tencent.calvaza.book.detail.model

import androidx.compose.runtime.internal.StabilityInferred

import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.util.log.osslog.OssSourceFrom

/**
 * 进入书籍详情页携带的相关信息
 */
@StabilityInferred(parameters = 0)
class BookDetailEntranceData @JvmOverloads constructor(
        var from: BookDetailFrom = BookDetailFrom.Default,
        promoteId: String = "",
        type: String = "",
        pos: String = "",
        schemeTips: String = "",
        var reviewId: String = ""
): BookDetailConstructData(promoteId, type, pos, schemeTips) {
    var sourceFrom = OssSourceFrom.Other

    init {
        // Copied once at construction, for example ProfileVShelf gives Profile; assigning from
        // later leaves sourceFrom unchanged.
        sourceFrom = from.source
    }

}
