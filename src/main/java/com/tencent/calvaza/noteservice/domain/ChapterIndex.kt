/*
 * Represents a chapter header in a note list. Instances come only from create or createMp, which
 * replace an illegal index with CHAPTER_INDEX_ABSENT and the fixed 点评 title. toString renders
 * either the bare title or a numbered chapter label, depending on keep. For diffing, identity
 * compares the ids, which are chapter indices, and content also compares the lock flag.
 */
package com.tencent.calvaza.noteservice.domain

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.noteservice.format.ChapterFormat
import com.tencent.calvaza.serviceholder.ServiceHolder
import java.util.Date

class ChapterIndex private constructor(
    val book : Book?,
    override val chapterIndex: Int,
    override val uid: Int,
    private val chapterTitle: String) : Note {
    var isChapterLocked = false

    override val noteType: Note.Type
        get() = Note.Type.ChapterIndex

    override fun getChapterTitle(): String {
        return chapterTitle
    }

    private fun keep() =
        !Note.legalChapterIndex(chapterIndex) || book == null || ServiceHolder.bookHelper.isMPArticleBook(book) || ServiceHolder.bookHelper.isEPUB(book.format) && chapterTitle.isNotEmpty()

    override fun getId(): Int {
        return chapterIndex
    }

    override val mpCreateTime: Date
        get() = Date(0L)

    override val mpReviewId: String
        get() = ""

    override fun toString(): String {
        return if (keep()) {
            chapterTitle
        } else {
            // Index 3 with title "Intro" renders as 第3章 Intro.
            String.format("第%s章 %s", chapterIndex, chapterTitle)
        }
    }

    override fun createFormat(isLastInSection: Boolean): ChapterFormat {
        return ChapterFormat(this)
    }

    override fun isSameItem(other: Note?): Boolean {
        return super<Note>.isSameItem(other)
    }

    override fun isSameContent(other: Note?): Boolean {
        return (super<Note>.isSameContent(other)) &&
                (other is ChapterIndex) &&
                isChapterLocked == other.isChapterLocked
    }

    override fun cloneForDiff(): ChapterIndex {
        return ChapterIndex(book,chapterIndex, uid, chapterTitle)
    }

    companion object {

        @JvmStatic
        fun create(book: Book?, chapterIndex: Int, chapterUid: Int, chapterTitle: String?): ChapterIndex {
            // An index that fails legalChapterIndex, such as -1 or Int.MAX_VALUE, is stored as
            // CHAPTER_INDEX_ABSENT with the fixed title but keeps chapterUid.
            return if (!Note.legalChapterIndex(chapterIndex)) {
                ChapterIndex(book ,Note.CHAPTER_INDEX_ABSENT, chapterUid, "点评")
            } else {
                ChapterIndex(book,chapterIndex, chapterUid, chapterTitle.orEmpty())
            }
        }

        fun createMp(chapterTitle: String?): ChapterIndex  {
            // Article headers have no book and use Int.MIN_VALUE as uid; a null or empty title
            // becomes the fixed 点评 title.
            if (chapterTitle.isNullOrEmpty()) {
                return ChapterIndex(null, Note.CHAPTER_INDEX_ABSENT, Int.MIN_VALUE, "点评")
            }
            return ChapterIndex(null, Note.CHAPTER_INDEX_ABSENT, Int.MIN_VALUE, chapterTitle)
        }
    }

}
