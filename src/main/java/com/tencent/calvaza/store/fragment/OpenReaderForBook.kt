/*
 * Starts the reader activity from the held fragment for whichever book it receives.
 */
package com.tencent.calvaza.store.fragment

import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book

private class OpenReaderForBook(private val fragment: CalvaZaFragment) : (Book) -> Unit {
    override fun invoke(book: Book) {
        // Only the book's bookId goes into the intent.
        fragment.startActivity(ReaderFragmentActivity.createIntentForReadBook(fragment.context, book.bookId))
    }
}
