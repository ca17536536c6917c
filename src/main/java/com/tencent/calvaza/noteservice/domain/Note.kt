/*
 * Defines the shared model for entries in a sectioned QMUI list: chapter headers, reviews and
 * bookmarks, each giving chapter, id and article fields plus a format factory. The default diff
 * checks compare only getId(), so matching ids count as both the same item and the same content
 * unless an implementation adds more.
 */
package com.tencent.calvaza.noteservice.domain

import com.qmuiteam.qmui.widget.section.QMUISection
import com.tencent.calvaza.noteservice.format.NoteFormat
import java.util.Date

interface Note : QMUISection.Model<Note> {

    enum class Type {
        ChapterIndex,
        Review,
        BookMark;

        companion object {
            @JvmStatic
            val typeCount : Int
                get() {
                    return 3
                }
        }
    }

    val chapterIndex :Int

    fun getChapterTitle(): String

    val uid: Int

    val mpReviewId : String

    val mpCreateTime : Date

    fun getId(): Int

    val noteType: Type

    fun createFormat(isLastInSection: Boolean): NoteFormat

    override fun isSameContent(other: Note?): Boolean {
        return other != null && getId() == other.getId()
    }

    override fun isSameItem(other: Note?): Boolean {
        return other != null && getId() == other.getId()
    }

    companion object {
        const val CHAPTER_INDEX_ABSENT = -1
        const val CHAPTER_INDEX_MAX_LIMIT = Int.MAX_VALUE
        const val CHAPTER_INDEX_UNDEFINED = -2
        fun legalChapterIndex(index: Int): Boolean {
            // Legal indices run from 0 to Int.MAX_VALUE - 1, so ABSENT (-1) and UNDEFINED (-2)
            // both fail.
            return index > CHAPTER_INDEX_ABSENT && index < CHAPTER_INDEX_MAX_LIMIT
        }
    }
}
