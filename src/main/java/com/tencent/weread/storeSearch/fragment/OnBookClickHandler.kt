package com.tencent.weread.storeSearch.fragment

import com.tencent.weread.book.BookEntrance
import com.tencent.weread.bookservice.model.BookHelper
import com.tencent.weread.model.domain.Book
import com.tencent.weread.osslog.kvLog.KVLog
import com.tencent.weread.store.domain.BookContentInfo
import com.tencent.weread.storeSearch.domain.SearchBook
import com.tencent.weread.storesearchservice.domain.SearchBookInfo

/**
 * Click callback for a search result book. It reports one touch event by book kind, then opens the
 * reader.
 */
internal class OnBookClickHandler(private val searchBookInfo: SearchBookInfo, private val fragment: SearchFragment, private val book: SearchBook, private val bookContentInfo: BookContentInfo): (Book) -> Unit {
    override fun invoke(it: Book) {
        // A book that is neither published nor serial opens without any report.
        when {
            BookHelper.isPublishedBook(it) -> {
                KVLog.EInkLauncher.Bookstore_Search_Result_Publish_Book_Touch.report()
            }
            BookHelper.isSerialBook(it) -> {
                KVLog.EInkLauncher.Bookstore_Search_Result_Series_Book_Touch.report()
            }
        }

        // Content info is passed to the reader only when searchBookInfo has a non-empty abstract.
        // A null bookContentInfo counts as empty.
        if (!searchBookInfo.bookContentInfo?.abs.isNullOrEmpty()) {
            BookEntrance.gotoBookReadFragment(fragment, book.bookId, book.type, bookContentInfo = bookContentInfo)
        } else {
            BookEntrance.gotoBookReadFragment(fragment, book.bookId, book.type)
        }
    }
}
