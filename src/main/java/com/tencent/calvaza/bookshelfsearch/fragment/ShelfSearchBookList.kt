package com.tencent.calvaza.bookshelfsearch.fragment

import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.storeSearch.adapter.SearchBookListForAdapter
import com.tencent.calvaza.storesearchservice.model.SearchV3BookList

class ShelfSearchBookList: SearchBookListForAdapter() {

    /**
     * 当前网络搜索结果
     */
    var searchV3BookList: SearchV3BookList? = null

    /**
     * 当前书架搜索结果
     */
    var shelfBooks: List<ShelfBook> = emptyList()

    /**
     * 当前网络搜索是否失败
     */
    var searchBookFailed = false

    /**
     * A null list counts as empty. searchBookFailed is not considered, so a failed search with no
     * results also reads as empty.
     */
    fun isEmpty() = books.isNullOrEmpty() && shelfBooks.isEmpty() && searchV3BookList?.data.isNullOrEmpty()

    companion object {
        // Only the base fields are copied. Shelf results, network results and the failure flag
        // keep their defaults.
        fun convertFrom(searchBookList: SearchBookListForAdapter): ShelfSearchBookList {
            return ShelfSearchBookList().also {
                it.authors = searchBookList.authors
                it.authorinfos = searchBookList.authorinfos
                it.isHasMore = searchBookList.isHasMore
                it.parts = searchBookList.parts
                it.setBooks(searchBookList.books)
            }
        }
    }
}
