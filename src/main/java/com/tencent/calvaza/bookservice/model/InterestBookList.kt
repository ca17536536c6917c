/*
 * Holds a recommendation list response whose entries fastjson reads under the "recommendList" key.
 * Assigning data or updated rebuilds each entry's books as StoreBookInfo objects, so flatten can
 * later read them back under that type and join them in entry order. The secondary constructor
 * copies another InterestBookListInterface property by property.
 */
package com.tencent.calvaza.bookservice.model

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.book.domain.InterestBook
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.domain.Banner
import com.tencent.calvaza.modelComponent.network.IncrementalDataList
import com.tencent.calvaza.storeSearch.domain.SearchBookInfoInterface
import com.tencent.calvaza.util.tryIgnore

class InterestBookList() : IncrementalDataList<InterestBook>(), InterestBookListInterface {

    @get:JSONField(name = "recommendList")
    @set:JSONField(name = "recommendList")
    override var data: List<InterestBook>? = null
        set(data) {
            field = data
            // Each book is turned into its string form and parsed again as StoreBookInfo, and the
            // result replaces the entry's list, so this runs again on every assignment.
            data?.forEach { item -> item.books = item.books.map { JSON.parseObject(it.toString(), StoreBookInfo::class.java) } as MutableList<SearchBookInfoInterface> }
        }

    override var updated: List<InterestBook>? = null
        set(updated) {
            field = updated
            updated?.forEach { item -> item.books = item.books.map { JSON.parseObject(it.toString(), StoreBookInfo::class.java) } as MutableList<SearchBookInfoInterface> }
        }

    override var style: Int = 0

    override var banner: Banner? = null

    override var sessionId: String? = null

    /**
     * Reads only data, never updated, and returns an empty list when data is null or empty; for
     * example, entries holding 2 and 3 books give 5 books in that order.
     */
    override fun flatten(): List<StoreBookInfo> {
        val interest200List = data
        val books: MutableList<StoreBookInfo> = mutableListOf()
        if (!interest200List.isNullOrEmpty()) {
            interest200List.forEach { interestBook ->
                // The setters above store StoreBookInfo objects in books, so the list is read back as such.
                @Suppress("UNCHECKED_CAST")
                books.addAll(interestBook.books as List<StoreBookInfo>)
            }
        }
        return books
    }

    /**
     * data and updated are assigned through their setters, so the copied entries' books are parsed
     * again; the last five properties each get their own tryIgnore call.
     */
    constructor(list: InterestBookListInterface) : this() {
        data = list.data
        updated = list.updated
        style = list.style
        banner = list.banner
        sessionId = list.sessionId
        listInfoId = list.listInfoId
        removed = list.removed
        tryIgnore { hasMore = list.hasMore }
        tryIgnore { isClearAll = list.isClearAll }
        tryIgnore { synckey = list.synckey }
        tryIgnore { syncver = list.syncver }
        tryIgnore { totalCount = list.totalCount }
    }
}
