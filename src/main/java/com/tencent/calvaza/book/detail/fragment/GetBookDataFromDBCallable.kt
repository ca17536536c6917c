/*
 * Loads the owner's current book from mBookService and pairs it with the extra data from the
 * owner's getBookExtraFromDB, for use off the main thread.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra

import java.util.concurrent.Callable

internal class GetBookDataFromDBCallable(private val owner: BookDetailLightReadFragment): Callable<Pair<Book, BookExtra>> {
    override fun call(): Pair<Book, BookExtra> {
        var book = this.owner.mBookService.getBook(this.owner.mBookId)
        // A missing record becomes a placeholder Book, because the Pair's first type is non-null.
        if (book == null) {
            book = Book().also { it.bookId = "" }
        }
        return book to this.owner.getBookExtraFromDB()
    }
}
