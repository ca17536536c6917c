/*
 * One text search hit pairing a book with its matched content, bookmark, search word type and
 * rank.
 */
package com.tencent.calvaza.storesearchservice.domain

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.store.domain.BookContentInfo

class BookTextV3 {
    var bookInfo: Book? = null
    var bookContentInfo: BookContentInfo? = null
    var bookmarkInfo: BookmarkInfo? = null
    var styleType: String? = null // 搜索词类型
    var searchIdx: Int? = null // 搜索结果排名
    var readingCount: Int? = null
    var subscribeCount: Int? = null
}
