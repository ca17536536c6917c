/*
 * Holds the book, tts and lecture progress from one progress API call; newestNwProgress chooses
 * between the book and tts records for the most recent position.
 */
package com.tencent.calvaza.reportservice.domain

import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.kvDomain.customize.progress.LectureProgressInfo

class ProgressResult {

    var timestamp: Long = 0                  //api调用的时间戳
    var book: BookProgressInfoWithReadingDataAndOtherType? = null
    var tts: BookProgressInfo? = null       //听书的章节下进度信息
    var lecture: LectureProgressInfo? = null  // 听课信息

    /**
     * A present record whose chapterUid is -1 still counts as invalid.
     */
    private fun bookValid() = null != this.book && this.book!!.chapterUid != -1
    private fun ttsValid() = null != this.tts && this.tts!!.chapterUid != -1

    fun newestNwProgress(): BookProgressInfo? {
        val newest: BookProgressInfo?
        if (bookValid() && ttsValid()) {
            val bookUpdateTime = this.book?.updateTime?.time ?: 0L
            val ttsUpdateTime = this.tts?.updateTime?.time ?: 0L
            newest = if (bookUpdateTime >= ttsUpdateTime) this.book else this.tts
        } else {
            // With at most one valid record, that record is returned, or null; lecture is never
            // considered.
            newest = if (bookValid()) {
                this.book
            } else if (ttsValid()) {
                this.tts
            } else {
                null
            }
        }
        return newest
    }

    override fun toString(): String {
        return super.toString() + "book: ${book} \ntts: $tts \nlecture: $lecture"
    }

}
