/*
 * Carries reading-progress figures: finished and current book positions, a finished count, a book
 * with its extra data and a note count. It also holds an optional detail block of reading days,
 * durations and per-date entries. Dates and times are plain Ints, and every numeric field defaults
 * to zero.
 */
package com.tencent.calvaza.book.domain

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra

class ShareProgressData {
    var finishedBookIndex :Int = 0      //已读完书籍index
    var finishedBookCount :Int = 0      //累计读完书籍本数
    var finishedDate :Int = 0
    var book: Book? = null
    var bookExtra: BookExtra? = null
    var readingBookIndex :Int = 0      //正在读书籍index
    var noteCount :Int = 0
    var readDetail: ReadingDetail? = null
    class ReadingDetail {
        var totalReadDay :Int = 0
        var continueReadDays :Int = 0
        var continueBeginDate :Int = 0
        var continueEndDate :Int = 0
        var totalReadingTime :Int = 0
        var beginReadingDate :Int = 0
        var lastReadingDate :Int = 0
        var avgReadingTime :Int = 0
        var longestReadingTime :Int = 0
        var longestReadingDate: Int = 0
        var tips: String? = null
        /**
         * Starts null rather than empty, so callers must check it before iterating.
         */
        var data: MutableList<ReadData>? = null
    }

    class ReadData {
        var readTime :Int = 0
        var readDate :Int = 0
    }
}
