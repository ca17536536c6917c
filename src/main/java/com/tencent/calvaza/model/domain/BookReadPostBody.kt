/*
 * Request body that reports reading of a book. It adds the app id and a chapter position (uid,
 * index and offset within the chapter) to the fields inherited from BaseBookReadPostBody.
 */
package com.tencent.calvaza.model.domain

import com.tencent.calvaza.book.domain.BaseBookReadPostBody

class BookReadPostBody(bookId: String, bookVersion: Int) : BaseBookReadPostBody(
        bookId,
        bookVersion
) {

    var appId = ""
    var chapterUid: Int = 0
    var chapterIdx: Int = 0
    var chapterOffset: Long = 0

    /**
     * Also prints the inherited fields, such as progress, the time counters and the finish and
     * shelf flags; a field added to either class appears here only if it is appended by hand.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("BookReadPostBody{")
        sb.append("appId=").append(appId)
        sb.append(", bookId=").append(bookId)
        sb.append(", bookVersion=").append(bookVersion)
        sb.append(", finish=").append(isFinish)
        sb.append(", inMyShelf=").append(inMyShelf)
        sb.append(", chapterUid=").append(chapterUid)
        sb.append(", chapterIdx=").append(chapterIdx)
        sb.append(", chapterOffset=").append(chapterOffset)
        sb.append(", progress=").append(progress)
        sb.append(", readingTime=").append(readingTime)
        sb.append(", TTSTime=").append(ttsTime)
        sb.append(", lectureTime=").append(lectureTime)
        sb.append(", novelTime=").append(novelTime)
        sb.append(", isResendReadingInfo=").append(resendReadingInfo)
        sb.append(", summary=").append(summary)
        sb.append(", voiceType=").append(voiceType)
        sb.append('}')
        return sb.toString()
    }
}
