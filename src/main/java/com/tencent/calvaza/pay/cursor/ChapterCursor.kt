/*
 * Gives indexed access to a book's chapter list from one of two sources: for books that
 * BookHelper.isOuterBook reports as outer, a newline-split string of chapter titles; otherwise a
 * database Cursor from ChapterService. The constructor calls refresh, which loads whichever source
 * applies and sets isBookChapterHasTitle, and count and getItem then read from that source. update
 * only starts a chapter-list sync and returns its Observable without reloading, so refresh must be
 * called afterwards to see new rows. close releases the cursor.
 */
package com.tencent.calvaza.pay.cursor

import android.database.Cursor
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import rx.Observable

class ChapterCursor(bookId: String) {
    private var mBookId: String = ""
    /**
     * Last index passed to getItem for the cursor source; stays -1 until then and is not changed
     * for outer books.
     */
    var position: Int = -1
        private set
    private var mCursor: Cursor? = null
    private var mOuterBookChapterInfoStr = mutableListOf<String>()
    var isBookChapterHasTitle: Boolean = false
        private set

    init {
        mBookId = bookId
        refresh()
    }

    fun close() {
        mCursor?.close()
        mCursor = null
    }

    val count: Int get() {
        if (BookHelper.isOuterBook(mBookId)) {
            return mOuterBookChapterInfoStr.count()
        }
        return mCursor?.count ?: 0
    }

    fun getItem(position: Int): Chapter? {
        if (BookHelper.isOuterBook(mBookId)) {
            if (position >= mOuterBookChapterInfoStr.count() || position < 0) {
                return null
            }
            return Chapter().apply {
                title = mOuterBookChapterInfoStr[position]
                // Chapter indexes are 1-based here: the title at list index 0 becomes chapter 1.
                chapterIdx = position + 1
            }
        } else {
            val cursor = this.mCursor
            if (null != cursor) {
                this.position = position
                cursor.moveToPosition(position)
                return Chapter().apply {
                    convertFrom(cursor)
                }
            }
            return null
        }
    }

    fun isComic(): Boolean {
        val bookService = WRKotlinService.of(BookService::class.java)
        val book = bookService.getBookInfoFromDB(mBookId)
        return null != book && BookHelper.isComicBook(book)
    }

    fun isEPub(): Boolean {
        val bookService = WRKotlinService.of(BookService::class.java)
        return BookHelper.isEPUB(bookService.getBookInfoFromDB(this.mBookId)?.format)
    }

    fun refresh() {
        // The previous cursor is kept and closed only at the end, after any replacement query has
        // been assigned.
        val oldCursor = this.mCursor
        if (BookHelper.isOuterBook(mBookId)) {
            val info = SearchBookInfo.getOuterBookChapterInfo(mBookId)
            // A null info string gives an empty list, so count is 0; for example "A\nB" gives two
            // titles.
            this.mOuterBookChapterInfoStr = info?.split("\n")?.toMutableList() ?: mutableListOf()
            isBookChapterHasTitle = true
        } else {
            val chapterService = WRKotlinService.of(ChapterService::class.java)
            mCursor = chapterService.getChapterListCursor(mBookId)
            isBookChapterHasTitle = isComic() || chapterService.isBookChapterHasTitle(mBookId)
        }
        oldCursor?.close()
    }

    fun update(): Observable<Boolean> {
        return WRKotlinService.of(ChapterService::class.java).syncBookChapterList(mBookId)
    }
}
