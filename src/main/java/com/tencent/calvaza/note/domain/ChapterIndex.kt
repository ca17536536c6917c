/*
 * Builds the header entries that separate notes by chapter or by referenced article in a merged
 * note list. Instances come only from the two factories, which normalize illegal indexes and
 * missing titles. toString then decides, from the index and the owning book, whether the header
 * shows the bare title or the index combined with the title.
 */
package com.tencent.calvaza.note.domain

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.note.format.ChapterFormat
import java.util.Date

class ChapterIndex private constructor(val book: Book?,
                                                private val chapterIndex: Int,
                                                private val chapterTitle: String) : Note {

    override fun getUid(): Int {
        return Int.MIN_VALUE
    }

    override fun getNoteType(): Note.Type {
        return Note.Type.ChapterIndex
    }

    override fun getId(): Int {
        return chapterIndex
    }

    override fun getMpCreateTime(): Date {
        return Date(0)
    }

    override fun getMpReviewId(): String {
        return ""
    }

    override fun getChapterIndex(): Int {
        return chapterIndex
    }

    override fun getChapterTitle(): String {
        return chapterTitle
    }

    override fun toString(): String {
        val keepChapterTitle = keep()
        if (keepChapterTitle) {
            return chapterTitle
        } else {
            return String.format("第%s章 %s", chapterIndex, chapterTitle)
        }
    }

    /**
     * Returns true to show the bare title when the index is illegal, there is no book, the book is
     * an article book, or the book is EPUB with a nonempty title. For example, index 3 in a
     * non-EPUB book returns false, so toString formats 3 together with the title.
     */
    private fun keep(): Boolean {
        if (!Note.legalChapterIndex(chapterIndex)) {
            return true
        }

        if (book == null) {
            return true
        }

        if (BookHelper.isMPArticleBook(book)) {
            return true
        }

        return if (!BookHelper.isEPUB(book.format)) {
            false
        } else !chapterTitle.isNullOrEmpty()
    }

    override fun createFormat(readInBook: Boolean): ChapterFormat {
        return ChapterFormat(this)
    }

    companion object {
        @JvmStatic
        fun create(book: Book?, chapterIndex: Int, title: String?): ChapterIndex {
            // Any index outside the legal range, such as the Int.MAX_VALUE some reviews report,
            // becomes -1 with a fixed placeholder title, which keep then shows on its own.
            return if (!Note.legalChapterIndex(chapterIndex)) {
                ChapterIndex(book, -1, "点评")
            } else ChapterIndex(book, chapterIndex, title ?: "")
        }

        fun createMp(title: String?): ChapterIndex {
            val notNullTitle = title ?: ""
            return if (title.isNullOrEmpty()) {
                ChapterIndex(null, -1, "点评")
            } else ChapterIndex(null, -1, notNullTitle)
        }
    }
}
