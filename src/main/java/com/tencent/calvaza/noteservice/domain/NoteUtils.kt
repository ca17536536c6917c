/*
 * Builds one display list from a book's review notes and bookmark notes, with chapter header
 * entries placed between groups. mergeNotes joins both inputs, sorts them by the RangeNote
 * ordering, then runs one of two grouping passes: MP article books (as reported by the book
 * helper) start a group whenever the MP create time or review id changes, and other books start
 * one whenever the chapter index changes. Each pass compares a note only with the one before it,
 * so a group gets a single header only if the sort has placed its notes next to each other.
 */
package com.tencent.calvaza.noteservice.domain

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.serviceholder.ServiceHolder

object NoteUtils {
    private fun mergeMpSingleList(inList: List<RangeNote>): List<Note> = mutableListOf<Note>().also { list ->
        var lastMpTime: Long = -1
        var lastMpId: String = ""
        inList.forEach { current ->
            val mpTime: Long = current.mpCreateTime.time
            val mpId: String = current.mpReviewId
            // A header is added when either key differs, so two notes with the same create time
            // but different review ids get separate headers.
            if (lastMpTime != mpTime || lastMpId != mpId) {
                list.add(ChapterIndex.createMp(current.getChapterTitle()))
                lastMpTime = mpTime
                lastMpId = mpId
            }
            list.add(current)
        }
    }

    private fun mergeSingleList(book: Book?, inList: List<RangeNote>): List<Note> =
            mutableListOf<Note>().also { list ->
                var lastChapterIdx: Int = -2
                inList.forEach { current ->
                    val chapterIdx: Int = current.chapterIndex
                    if (lastChapterIdx != chapterIdx) {
                        list.add(ChapterIndex.create(book, chapterIdx, current.uid, current.getChapterTitle()))
                        lastChapterIdx = chapterIdx
                    }
                    list.add(current)
                }
            }

    /**
     * Chapter header entries don't count, so a list holding only headers is empty, and so is an
     * empty list.
     */
    fun isNoteListEmpty(notes: List<Note>): Boolean = notes.none {
        it is BookMarkNote || it is ReviewNote
    }

    fun mergeNotes(book: Book?, reviewNotes: List<RangeNote>, bookMarkNotes: List<RangeNote>): List<Note> {
        if (reviewNotes.isEmpty() && bookMarkNotes.isEmpty()) {
            return emptyList()
        }
        return ArrayList<RangeNote>(reviewNotes.size + bookMarkNotes.size).apply {
            addAll(reviewNotes)
            addAll(bookMarkNotes)
            // The order comes from RangeNote.compareTo, and both grouping passes depend on it.
            sort()
        }.let {
            if (ServiceHolder.bookHelper.isMPArticleBook(book)) {
                mergeMpSingleList(it)
            } else mergeSingleList(book, it)
        }
    }
}
