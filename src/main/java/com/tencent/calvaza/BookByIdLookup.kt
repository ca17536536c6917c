/*
 * Resolves a numeric book id to a Book, or null, by asking the BookService obtained from
 * WRKotlinService.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService

object BookByIdLookup : (Int) -> Book? {
    override fun invoke(bookId: Int) = WRKotlinService.of(BookService::class.java).getBookById(bookId)
}
