/*
 * Bundles book, TTS and lecture progress from one result, each nullable, with a free-read flag.
 */
package com.tencent.calvaza.book.domain

import com.tencent.calvaza.kvDomain.customize.BookProgressInfo

class ProgressResult {
    var book: BookProgressInfoWithReadingData? = null
    var tts: BookProgressInfo? = null
    var lecture: LectureProgressInfo? = null
    /**
     * Not part of the destructuring below.
     */
    var canFreeRead = false

    // Destructured as (book, tts, lecture).
    operator fun component1() = book
    operator fun component2() = tts
    operator fun component3() = lecture
}
