/*
 * Defines the common contract for note-list entries (headers, reviews and bookmarks): the chapter
 * and article keys that sorting and grouping read, plus a factory for each entry's display format.
 */
package com.tencent.calvaza.note.domain

import com.tencent.calvaza.noteservice.format.NoteFormat
import java.util.Date

interface Note {
    enum class Type {
        ChapterIndex, Review, BookMark;

        companion object {
            @JvmStatic
            val typeCount: Int
                get() = values().size
        }
    }

    fun getUid(): Int

    fun getNoteType(): Type

    fun getId(): Int

    fun getMpCreateTime(): Date

    fun getMpReviewId(): String

    fun getChapterTitle(): String

    fun getChapterIndex(): Int

    fun createFormat(readInBook: Boolean): NoteFormat


    companion object {
        const val CHAPTER_INDEX_ABSENT = -1
        const val CHAPTER_INDEX_UNDEFINED = -2
        const val CHAPTER_INDEX_MAX_LIMIT = Int.MAX_VALUE
        /**
         * Legal indexes run from 0 to Int.MAX_VALUE minus 1, so -1, -2 and Int.MAX_VALUE are all
         * rejected.
         */
        fun legalChapterIndex(chapterIndex: Int): Boolean {
            return chapterIndex > CHAPTER_INDEX_ABSENT && chapterIndex < CHAPTER_INDEX_MAX_LIMIT
        }
    }
}
