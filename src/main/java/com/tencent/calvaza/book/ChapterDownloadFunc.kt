/*
 * Maps a book to an observable of chapter download progress, failing early for permanently
 * sold-out books.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.exception.BookSoldoutException
import com.tencent.calvaza.book.watcher.LoadingProgress
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService

import rx.Observable
import rx.functions.Func1

private class ChapterDownloadFunc(val chapterUid: Int, val quoteVid: String?, val preview: Boolean) : Func1<Book, Observable<LoadingProgress>> {
        override fun call(book: Book): Observable<LoadingProgress>? {
            // Sold-out books emit BookSoldoutException as an error instead of reaching the
            // download service.
            if (BookHelper.isPermanentSoldOut(book)) {
                return Observable.error(BookSoldoutException())
            }
            val service = WRKotlinService.of(BookDownloadService::class.java)
            // A null quoteVid is passed on as an empty string.
            return service.downloadChapter(book, chapterUid, quoteVid ?: "", preview)
        }
    }
