/*
 * Opens the detail page for a book chosen from the suggestions, tagging the entrance with the
 * BookStore_Suggest_Word origin and the complete source string derived from it.
 */
package com.tencent.calvaza.storeSearch.fragment

import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.model.domain.Book

internal class OnSuggestBookClickHandler(private val fragment: SearchFragment): (Book) -> Unit {
    override fun invoke(book: Book) {
        val from = BookDetailFrom.BookStore_Suggest_Word
        BookEntrance.gotoBookDetailFragment(
            fragment,
            book,
            BookDetailEntranceData(from, from.source.completeSource())
        )
    }
}
