/*
 * Creates a reader storage record for a non-comic book when the RxJava action receives it, with a
 * type derived from its format and its current version.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.reader.storage.ReaderStorage

import rx.functions.Action1

private class BookStorageCreator(val bookId: String) : Action1<Book> {
        override fun call(book: Book) {
            // Comics return before any lookup, so no record is made.
            if (isComic(book)) {
                return
            }

            val bookUrl = ""
            val bookType = BookHelper.`typeof`(book.format)
            val version = WRKotlinService.of(BookService::class.java).getBookCurrentVersion(book)
            val storage = ReaderSQLiteStorage.sharedInstance()!!
            storage.createBook(bookId, bookUrl, version, bookType)
        }
    }
