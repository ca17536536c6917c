/*
 * Accepts a book only if it is non-null, has a non-empty id, and is not already in the current
 * shelf.
 */
package com.tencent.calvaza.bookshelf.model

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService

import rx.functions.Func1

object H5BookNotInShelf : Func1<Book?, Boolean> {
    override fun call(book: Book?): Boolean {
        if (book == null || book.bookId.isNullOrEmpty())  return false
        return !WRKotlinService.of(ShelfService::class.java).isBookInMyShelf(book.bookId)
    }
}
