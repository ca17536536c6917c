/*
 * Reader cursor for one story chapter: it always reports vertical layout, and at construction
 * limits the wrapped cursor's quoting to the given chapter. When the book is sold out and not
 * paid, page mapping is replaced by a single placeholder page; otherwise the parent's mapping is
 * used.
 */
package com.tencent.calvaza.reader.cursor

import android.util.Pair

import com.google.common.collect.Range
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book

/**
 * 故事读书的Cursor
 * @property chapterUid Int
 */
class WRStoryReaderCursor(cursor: WRReaderCursor, chapterUid: Int, book: Book): WRBookReaderCursor(cursor, book){
    private var chapterUid = 0
    override val isLayoutVertically: Boolean get() {
        return true
    }

    init {
        this.chapterUid = chapterUid
        cursor.setQuoteOnlyReadChapterUid(chapterUid)
        cursor.setOnlyQuoteChapter(true)
    }
    override fun handleMapping() {
        rangeQueue.clear()
        if (BookHelper.isSoldOut(book) && !BookHelper.isPaid(book))  {
            // One range [0,1) maps to [0,1), so pageCount() returns 1 whatever the chapter holds.
            rangeQueue.offer(Pair.create(Range.closedOpen(0, 1), Range.closedOpen(0, 1)))
            pageCount = 1
        } else {
            super.handleMapping()
        }
    }

    override fun pageCount(): Int {
        return pageCount
    }
}
