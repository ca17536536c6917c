package com.tencent.calvaza.storage.setting

/**
 * A book's reading place as the reader's book table kept it before version 2 (JSON in the
 * lastRead column): the chapter last read, the position in it and when, in epoch milliseconds.
 * The upgrade turns it into a BookProgressInfo.
 */
class BookSetting {
    var lastReadChapterUid: Int = 0
    var lastReadChapterPosition: Int = 0
    var lastReadTime: Long = 0L
}
