/*
 * Rewrites search results in place and returns the same list. Qualifying outer books take their
 * wBookId as bookId, books are saved when the search comes from writing a review, and item types
 * of 7 or more are reset to 0.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.storeSearch.fragment.SearchFragment
import com.tencent.calvaza.storesearchservice.domain.SearchFrom
import com.tencent.calvaza.storeSearch.model.SearchBookList

import rx.functions.Func1

internal class SearchBookListMapper(private val searchFrom: SearchFrom) : Func1<SearchBookList, SearchBookList> {
    override fun call(list: SearchBookList): SearchBookList {
        for (info in list.books) {
            val book: Book = info.bookInfo
            if (BookHelper.isOuterBookWithOutReview(book) && !info.wBookId.isNullOrEmpty()) {
                book.bookStatus = 5
                book.bookId = info.wBookId
                // id is regenerated after bookId changes so that the two stay consistent.
                book.id = Book.generateId(book.bookId)
            }
            if (searchFrom == SearchFrom.SEARCH_FROM_WRITE_REVIEW) {
                // Saving after the rewrite stores the updated status and ids.
                WRKotlinService.of(BookService::class.java).saveBook(book)
            }
            if (info.type >= 7) {
                info.type = 0
            }
        }
        return list
    }
}
