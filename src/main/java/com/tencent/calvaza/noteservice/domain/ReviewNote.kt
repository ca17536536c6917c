/*
 * Adapts a review to a range note. Range, create time, review id and title come from the review
 * and its MP reference info. The display format is picked by review type. The chapter index is
 * parsed lazily and cached, and Int.MAX_VALUE is used for notes that should sort after every
 * chapter. cloneForDiff gives a copy that carries this note's range positions.
 */
package com.tencent.calvaza.noteservice.domain

import com.google.common.base.Optional
import com.google.common.primitives.Ints
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.noteservice.actioin.ifNullOrEmpty
import com.tencent.calvaza.noteservice.format.NoteFormat
import com.tencent.calvaza.noteservice.format.ReviewDigestFormat
import com.tencent.calvaza.noteservice.format.ReviewFormat
import com.tencent.calvaza.review.model.ReviewWithExtra
import java.util.Date

@Suppress("CanBeParameter")
class ReviewNote : ReviewWithExtra(), RangeNote {
    override var rangeStart: Int = 0

    override var rangeEnd: Int = 0

    override var rangeTranslateMode: TranslateMode = TranslateMode.NONE_TRANSLATE

    override var isPageReview: Boolean = false

    /**
     * -2 means not yet computed, and -1 is the result when chapterIdx doesn't parse.
     */
    private var cachedChapterIndex: Int = -2

    private fun setChapterIndex(value: Int) {
        cachedChapterIndex = value
    }

    /**
     * Type 7 gets the digest format, and every other type gets the regular review format.
     */
    override fun createFormat(isLastInSection: Boolean): NoteFormat = when (type) {
        7 -> ReviewDigestFormat(this, isLastInSection)
        else -> ReviewFormat(this, isLastInSection)
    }

    /**
     * Type 4, or a note whose range and chapterIdx are both blank, gets Int.MAX_VALUE. Otherwise
     * chapterIdx is parsed, so "12" gives 12 and "abc" gives -1.
     */
    override val chapterIndex: Int get() = if (type == 4) {
        // 类型 4 不按章节归类
        Int.MAX_VALUE.apply { setChapterIndex(this) }
    } else {
        if (range.isNullOrBlank() && chapterIdx.isNullOrBlank()) {
            Int.MAX_VALUE.apply { setChapterIndex(this) }
        } else {
            // The parse runs only once. After that, a change to chapterIdx isn't seen here.
            if (cachedChapterIndex == -2)  {
                setChapterIndex(Ints.tryParse(chapterIdx ?: "").let { Optional.fromNullable(it) }.or(-1))
            }
            cachedChapterIndex
        }
    }

    /**
     * The MP title is used first, then the superclass title, then an empty string.
     */
    override fun getChapterTitle(): String =
            extra?.reviewRefMpInfo
                ?.title
                ?: (super.getChapterTitle() ?: "")

    /**
     * Notes without MP info all get the epoch, so they tie on this key.
     */
    override val mpCreateTime: Date get() = extra?.reviewRefMpInfo
            ?.createTime
            ?: Date(0)

    override val mpReviewId: String get() = extra?.reviewRefMpInfo
            ?.reviewId
            ?: ""

    override val noteType: Note.Type get() = Note.Type.Review

    /**
     * This is 1 when there is no MP reference info and 0 when there is.
     */
    override fun rangeDelta(): Int = if (extra?.reviewRefMpInfo == null) 1 else 0

    override val rangeString: String?
        get() = getRange()

    /**
     * TRADITION_SHOW_TRANSLATE reads simplifiedRange and TRADITION_HIDE_TRANSLATE reads
     * traditionalRange, falling back to range when it is empty. Any other mode uses the plain
     * range.
     */
    override fun getTranslateRangeString(translateMode: TranslateMode): String? = when {
        translateMode === TranslateMode.TRADITION_SHOW_TRANSLATE ->
            simplifiedRange?.ifNullOrEmpty {
                range
            }
        translateMode === TranslateMode.TRADITION_HIDE_TRANSLATE -> traditionalRange.ifNullOrEmpty {
            range
        }
        else -> rangeString
    }

    /**
     * The result is Int.MIN_VALUE when chapterUid is null or isn't an integer.
     */
    override val uid: Int get() = Ints.tryParse(chapterUid ?: "").let { Optional.fromNullable(it) }.or(Int.MIN_VALUE)

    /**
     * rangeStart and rangeEnd are set on the clone from this note's current values.
     */
    override fun cloneForDiff(): ReviewNote = clone().let {
        it as ReviewNote
        it.rangeStart = rangeStart
        it.rangeEnd = rangeEnd
        it
    }
}
