/*
 * Adapts a bookmark record to the range-note model so it can be sorted and grouped with reviews.
 * When attached article info (refMpInfo) is present, it supplies the title, creation time and
 * review id used for ordering; otherwise fixed defaults stand in.
 */
package com.tencent.calvaza.note.domain

import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.note.format.BookMarkFormat
import com.tencent.calvaza.noteservice.format.NoteFormat
import com.tencent.calvaza.note.format.UnderlineFormat
import java.util.Date

class BookMarkNote : Bookmark(), RangeNote {
    override var rangeStart: Int = 0
    override var rangeEnd: Int = 0

    override fun compareTo(rangeNote: RangeNote): Int {
        return super<RangeNote>.compareTo(rangeNote)
    }

    /**
     * A chapterIdx of zero or below counts as unset, so the chapter uid is used instead; for
     * example chapterIdx 0 with chapterUid 12 yields 12.
     */
    override fun getChapterIndex(): Int {
        return if (chapterIdx <= 0) chapterUid else chapterIdx
    }

    override fun getUid() = chapterUid

    override fun getChapterTitle(): String {
        var chapterTitle = refMpInfo?.title
        if (chapterTitle != null) {
            return chapterTitle
        }
        chapterTitle = super.getChapterTitle()
        if (chapterTitle == null) {
            chapterTitle = ""
        }
        return chapterTitle
    }

    override fun rangeDelta(): Int {
        return if (refMpInfo != null) 0 else 1
    }

    override fun getMpCreateTime(): Date {
        // Without article info the time falls back to the epoch and the id below to an empty
        // string, so such notes tie on these keys in RangeNote.compareTo and are then ordered by
        // range.
        val createTime = refMpInfo?.createTime
        return if (createTime == null) Date(0) else createTime
    }

    override fun getMpReviewId(): String {
        val reviewId = refMpInfo?.reviewId
        return if (reviewId == null) "" else reviewId
    }

    override fun getNoteType(): Note.Type {
        return Note.Type.BookMark
    }

    override fun createFormat(readInBook: Boolean): NoteFormat {
        // A type of 1 is rendered with UnderlineFormat; any other type uses BookMarkFormat.
        return if (type == 1) UnderlineFormat(this, readInBook) else BookMarkFormat(this, readInBook)
    }

    override val rangeString: String?
        get() = this.range

    override fun parseRange() {
        super<RangeNote>.parseRange()
    }
}
