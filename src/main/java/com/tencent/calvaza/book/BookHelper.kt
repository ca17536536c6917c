package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.Book

/**
 * False for a null book and for a null or empty bookId.
 */
fun validBook(book: Book?): Boolean {
    return book != null && !book.bookId.isNullOrEmpty()
}
