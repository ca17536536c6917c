/*
 * Passes the owner's mBookId, read when call runs, and the new book to ReaderManager's
 * updateReviewBookAndDeleteOldBook.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.model.domain.Book

import java.util.concurrent.Callable

internal class UpdateBookCallable(private val outer: LoadBookInfoFunc, private val book: Book) : Callable<Unit> {
    override fun call() {
        ReaderManager.getInstance().updateReviewBookAndDeleteOldBook(outer.owner.mBookId, book)
    }
}
