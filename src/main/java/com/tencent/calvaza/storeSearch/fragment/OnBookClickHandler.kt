/*
 * Runs when a search result book is opened. It reports a touch event for published or serial
 * books, then opens the reader using the wrapped SearchBook's id and type.
 */
package com.tencent.calvaza.storeSearch.fragment

import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.store.domain.BookContentInfo
import com.tencent.calvaza.storeSearch.domain.SearchBook
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo

internal class OnBookClickHandler(private val searchBookInfo: SearchBookInfo, private val fragment: SearchFragment, private val book: SearchBook, private val bookContentInfo: BookContentInfo?): (Book) -> Unit {
    override fun invoke(it: Book) {
        // With no else branch, a book that is neither published nor serial opens without a report,
        // and the published check comes first, so it wins if both tests hold.
        when {
            BookHelper.isPublishedBook(it) -> {
                KVLog.EInkLauncher.Bookstore_Search_Result_Publish_Book_Touch.report()
            }
            BookHelper.isSerialBook(it) -> {
                KVLog.EInkLauncher.Bookstore_Search_Result_Series_Book_Touch.report()
            }
        }

        // bookContentInfo is passed as searchInfo only when searchBookInfo's content info has a
        // non-empty abs; a null content info or a null or empty abs opens the reader without it.
        if (!searchBookInfo.bookContentInfo?.abs.isNullOrEmpty()) {
            BookEntrance.gotoBookReadFragment(fragment, book.bookId, book.type, searchInfo = bookContentInfo)
        } else {
            BookEntrance.gotoBookReadFragment(fragment, book.bookId, book.type)
        }
    }
}
