package com.tencent.calvaza.book.domain

import com.tencent.calvaza.kvDomain.customize.BookProgressInfo

/**
 * Book, TTS and lecture progress. Each of them may be null.
 */
class ProgressResult {
    var book: BookProgressInfoWithReadingData? = null
    var tts: BookProgressInfo? = null
    var lecture: LectureProgressInfo? = null
    var canFreeRead = false
}
