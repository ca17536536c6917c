/*
 * Turns separate review and bookmark lists into one display list. Notes are sorted by
 * RangeNote.compareTo, and a ChapterIndex header is inserted before each run of notes that share a
 * grouping key. For ordinary books that key is the chapter index; for article books it is the
 * article creation time plus the review id.
 */
package com.tencent.calvaza.note.domain

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book

object NoteUtils {
    /**
     * Header entries do not count, so a list holding only ChapterIndex items, or no items at all,
     * is reported empty.
     */
    fun isNoteListEmpty(notes: List<Note>): Boolean {
        for (note in notes) {
            if (note is BookMarkNote || note is ReviewNote) {
                return false
            }
        }
        return true
    }

    fun mergeNotes(book: Book?, reviewNotes: List<RangeNote>, bookMarkNotes: List<RangeNote>): List<Note> {
        if (reviewNotes.isEmpty() && bookMarkNotes.isEmpty()) {
            return emptyList()
        }
        val size = reviewNotes.size + bookMarkNotes.size
        val sortedList: MutableList<RangeNote> = ArrayList(size)
        sortedList.addAll(reviewNotes)
        sortedList.addAll(bookMarkNotes)
        sortedList.sort()
        if (BookHelper.isMPArticleBook(book)) {
            return mergeMpSingleList(sortedList)
        }
        return mergeSingleList(book, sortedList)
    }

    private fun mergeSingleList(book: Book?, notes: List<RangeNote>): List<Note> {
        val size = notes.size
        val mergeList: MutableList<Note> = ArrayList(size)
        // Starting from CHAPTER_INDEX_UNDEFINED means the first note opens a header unless its
        // index equals that value. Because the list is sorted, each chapter gets a single header.
        var lastChapterIndex: Int = Note.CHAPTER_INDEX_UNDEFINED
        for (note in notes) {
            val chapterIndex = note.getChapterIndex()
            if (lastChapterIndex != chapterIndex) {
                val newlyChapterIndex = ChapterIndex.create(book, chapterIndex, note.getChapterTitle())
                lastChapterIndex = chapterIndex
                mergeList.add(newlyChapterIndex)
            }
            mergeList.add(note)
        }
        return mergeList
    }

    private fun mergeMpSingleList(notes: List<RangeNote>): List<Note> {
        val size = notes.size
        val mergeList: MutableList<Note> = ArrayList(size)
        // A note without article info has time 0, which differs from this -1, so it still opens a
        // header.
        var lastMpTime: Long = -1
        var lastReviewId = ""
        for (note in notes) {
            val mpCreateTime: Long = note.getMpCreateTime().time
            val mpReviewId = note.getMpReviewId()
            if (lastMpTime != mpCreateTime || lastReviewId != mpReviewId) {
                lastMpTime = mpCreateTime
                lastReviewId = mpReviewId
                val newlyChapterIndex: Note = ChapterIndex.createMp(note.getChapterTitle())
                mergeList.add(newlyChapterIndex)
            }
            mergeList.add(note)
        }
        return mergeList
    }
}
