/*
 * Adapts a review record to the range-note model for sorting and grouping with bookmarks. String
 * chapter fields are parsed into numbers with fallbacks, and when article info under
 * extra.reviewRefMpInfo is present, it supplies the title, creation time and review id.
 */
package com.tencent.calvaza.note.domain

import com.google.common.base.Optional
import com.google.common.primitives.Ints
import com.tencent.calvaza.noteservice.format.NoteFormat
import com.tencent.calvaza.note.format.ReviewDigestFormat
import com.tencent.calvaza.note.format.ReviewFormat
import com.tencent.calvaza.review.model.ReviewWithExtra
import java.util.Date

class ReviewNote : ReviewWithExtra(), RangeNote {
    override var rangeStart: Int = 0

    override var rangeEnd: Int = 0

    /**
     * Caches the parsed chapter index; CHAPTER_INDEX_UNDEFINED marks it as not yet parsed.
     */
    private var chapterIndex: Int = Note.CHAPTER_INDEX_UNDEFINED

    override fun compareTo(rangeNote: RangeNote): Int {
        return super<RangeNote>.compareTo(rangeNote)
    }

    override fun getChapterIndex(): Int {
        // Type 4, or a review with neither range nor chapterIdx, gets Int.MAX_VALUE so it sorts
        // after every chapter. In ordinary books NoteUtils then gives it a placeholder header,
        // because that value is illegal.
        if (type == 4 || range.isNullOrBlank() && chapterIdx.isNullOrBlank()) {
            chapterIndex = Int.MAX_VALUE
        } else {
            if (chapterIndex == Note.CHAPTER_INDEX_UNDEFINED) {
                // A null or unparseable chapterIdx yields CHAPTER_INDEX_ABSENT (-1). For example,
                // "7" gives 7, which later calls reuse without parsing again.
                chapterIndex = Optional.fromNullable(Ints.tryParse(chapterIdx ?: "")).or(Note.CHAPTER_INDEX_ABSENT)
            }
        }
        return chapterIndex
    }

    override fun getUid(): Int {
        return Optional.fromNullable(Ints.tryParse(chapterUid ?: "")).or(Int.MIN_VALUE)
    }

    override fun getChapterTitle(): String {
        var chapterTitle = extra?.reviewRefMpInfo?.title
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
        return if (extra?.reviewRefMpInfo == null) 1 else 0
    }

    override fun getMpCreateTime(): Date {
        val createTime = extra?.reviewRefMpInfo?.createTime
        return if (createTime == null) Date(0) else createTime
    }

    override fun getMpReviewId(): String {
        val reviewId = extra?.reviewRefMpInfo?.reviewId
        return if (reviewId == null) "" else reviewId
    }

    override fun getNoteType(): Note.Type {
        return Note.Type.Review
    }

    override fun createFormat(readInBook: Boolean): NoteFormat {
        // A type of 7 is rendered as a digest; any other type uses ReviewFormat.
        return if (type == 7) ReviewDigestFormat(this, readInBook) else ReviewFormat(this, readInBook)
    }

    override val rangeString: String?
        get() = this.range

    override fun parseRange() {
        super<RangeNote>.parseRange()
    }
}
