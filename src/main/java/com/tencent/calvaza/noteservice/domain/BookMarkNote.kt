/*
 * Adapts a Bookmark record into a RangeNote. It picks the underline or bookmark format by type and
 * takes chapter, title and article fields from the bookmark or its refMpInfo. It also supplies the
 * range strings that RangeNote's parsing reads into the range fields declared here. Overrides
 * calling super<RangeNote> fix those members to the RangeNote versions.
 */
package com.tencent.calvaza.noteservice.domain

import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.noteservice.actioin.ifNullOrEmpty
import com.tencent.calvaza.noteservice.format.BookMarkFormat
import com.tencent.calvaza.noteservice.format.NoteFormat
import com.tencent.calvaza.noteservice.format.UnderlineFormat
import java.util.Date

class BookMarkNote : Bookmark(), RangeNote {
    override fun createFormat(isLastInSection: Boolean): NoteFormat {
        return if (type == BookMarkType.ADD_BOOK_MARK_TYPE_UNDER_LINE) {
            UnderlineFormat(this, isLastInSection)
        } else {
            BookMarkFormat(this, isLastInSection)
        }
    }

    override val chapterIndex: Int
        get() {
            // A chapterIdx of zero or below counts as unset and falls back to chapterUid, so
            // chapterIdx 0 with chapterUid 12 gives 12.
            return if (chapterIdx <= 0) {
                chapterUid
            } else {
                chapterIdx
            }
        }

    override fun rangeDelta(): Int {
        // A note tied to refMpInfo has a delta of 0; any other note keeps the default of 1.
        return if (refMpInfo == null) 1 else 0
    }

    override fun getChapterTitle(): String {
        return refMpInfo?.title ?: super.getChapterTitle().orEmpty()
    }

    override var rangeStart: Int = 0
    override var rangeEnd: Int = 0
    override var isPageReview: Boolean = false
    override var rangeTranslateMode: TranslateMode = TranslateMode.NONE_TRANSLATE

    override val mpCreateTime: Date
        get() = refMpInfo?.createTime ?: Date(0L)

    override val mpReviewId: String
        get() = refMpInfo?.reviewId.orEmpty()

    override val noteType: Note.Type
        get() = Note.Type.BookMark

    override val rangeString: String?
        get() = range

    override fun getTranslateRangeString(translateMode: TranslateMode): String? {
        return if (translateMode == TranslateMode.TRADITION_SHOW_TRANSLATE) {
            // traditionalRange falls back to range when it is null or empty, but simplifiedRange
            // falls back only when it is empty, because a null value skips the safe call and
            // yields null.
            simplifiedRange?.ifNullOrEmpty { range }
        } else if (translateMode == TranslateMode.TRADITION_HIDE_TRANSLATE) {
            traditionalRange.ifNullOrEmpty { range }
        } else {
            rangeString
        }
    }

    override val uid: Int
        get() = chapterUid

    override fun isRangeValidate(): Boolean {
        return super<RangeNote>.isRangeValidate()
    }

    override fun parseRange() {
        super<RangeNote>.parseRange()
    }

    override fun parseTranslateRange(translateMode: TranslateMode) {
        super<RangeNote>.parseTranslateRange(translateMode)
    }

    override fun cloneForDiff(): BookMarkNote {
        // The parsed range fields are assigned on the clone explicitly, so the diff copy carries
        // the current rangeStart and rangeEnd.
        val clone = super.clone() as BookMarkNote
        clone.rangeStart = rangeStart
        clone.rangeEnd = rangeEnd
        return clone
    }


    override fun compareTo(compare: RangeNote): Int {
        return super<RangeNote>.compareTo(compare)
    }

    override fun isSameItem(other: Note?): Boolean {
        return super<RangeNote>.isSameItem(other)
    }

    override fun isSameContent(other: Note?): Boolean {
        return super<RangeNote>.isSameContent(other)
    }
}
