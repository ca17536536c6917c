/*
 * Base cursor that holds the current chapter, page and offset, and fetches reading data through
 * BookService. A one-shot flag makes the first getReadingData call sync, and after that only
 * callers passing fromNetwork force it. Subclasses supply lastRead, and finishReading reads the
 * book from WRBookCursor.
 */
package com.tencent.calvaza.comic.cursor

import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.cursor.WRBookCursor
import rx.Observable

abstract class ReadingCursor : WRBookCursor {

    /**
     * Cleared by the first getReadingData call, whatever its argument.
     */
    private var needSyncReadingData = true
    val finishReading: Boolean
        get() = book.finishReading

    /**
     * Int.MIN_VALUE means no chapter has been chosen yet.
     */
    var currentChapterUid: Int = Int.MIN_VALUE
        protected set
    var currentChapterPage: Int = 0
        protected set
    var currentPageOffset = 0


    abstract val lastRead: BookProgressInfo?


    fun getReadingData(fromNetwork: Boolean = false): Observable<BookExtra> {
        val sync = needSyncReadingData || fromNetwork
        needSyncReadingData = false
        return WRKotlinService.of<BookService>(BookService::class.java).getMyReadingData(bookId, sync)
    }

    /**
     * The result of getReadingData is mapped to its readingTime value as a Long.
     */
    fun getReadingTime(fromNetwork: Boolean = false): Observable<Long> = getReadingData(fromNetwork).map { it.readingTime.toLong() }
}
