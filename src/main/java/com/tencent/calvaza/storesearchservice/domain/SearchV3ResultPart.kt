/*
 * One section of a V3 search response: a scope or type with counts, a paging flag and the books,
 * authors or text hits found.
 */
package com.tencent.calvaza.storesearchservice.domain

class SearchV3ResultPart {
    var type: Int? = null
    var scope: Int? = null // 书和内容分类
    var title: String? = null
    var hasMore: Boolean? = null
    var currentCount: Int? = null
    var scopeCount: Int? = null // 书和内容每个分类搜索出来的数量
    var books: MutableList<SearchBookInfo>? = null
    var authors: MutableList<AuthorV3Info>? = null
    var bookTexts : MutableList<BookTextV3>? = null
    var searchIdx : Int? = null
}
