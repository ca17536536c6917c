/*
 * Reads the reading-related data for the owner's mBookId from ReaderManager's database lookup. The
 * id is read when call runs, not when the object is built.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.readingstatservice.model.BookRelated

import java.util.concurrent.Callable

internal class GetBookRelatedFromDBCallable(private val owner: BookDetailLightReadFragment): Callable<BookRelated> {
    override fun call() = ReaderManager.getInstance().getBookReadingRelatesFromDB(this.owner.mBookId)
}
