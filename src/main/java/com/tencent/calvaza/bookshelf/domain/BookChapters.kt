/*
 * Holds a book with its chapter list; clone copies the list into a new ArrayList but keeps the
 * same book reference.
 */
package com.tencent.calvaza.bookshelf.domain

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter

class BookChapters {
    var book: Book
    var chapters: List<Chapter>

    constructor(book: Book, chapters: List<Chapter>) {
        this.book = book
        this.chapters = chapters
    }

    fun clone() = ArrayList<Chapter>().let { ret ->
        ret.addAll(chapters)
        BookChapters(book, ret)
    }

    /**
     * Only the book is compared, so instances whose chapter lists differ still count as equal.
     */
    override fun equals(other: Any?): Boolean = if (other !== null && other is BookChapters) {
        book == other.book
    } else {
        false
    }

    fun isLimitFree() = BookHelper.isLimitedFree(book)

}
