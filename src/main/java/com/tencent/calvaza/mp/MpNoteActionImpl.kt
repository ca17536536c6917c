/*
 * Merges an article's review notes and underline notes into one list of Note. It tags them with a
 * Book built from bookId and marked as an MP article.
 */
package com.tencent.calvaza.mp

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.NoteUtils
import com.tencent.calvaza.noteservice.domain.RangeNote
import rx.Observable

class MpNoteActionImpl(reviewNote: Observable<List<RangeNote>>,
                       underLinNote: Observable<List<RangeNote>>,
                       private val bookId: String) {
    private val reviewNote: Observable<List<RangeNote>>
    private val underLinNote: Observable<List<RangeNote>>

    fun getMpNote(): Observable<List<Note>> {
        // zip pairs the n-th emission of each stream, so one merged list comes out per pair, and
        // output ends when either source ends.
        return Observable.zip(reviewNote, underLinNote, { rangeNotes: List<RangeNote>, underlineRangeNotes: List<RangeNote> ->
            val articleBook: Book = Book()
            articleBook.setBookId(bookId)
            articleBook.setType(BookHelper.BOOK_TYPE_MP_ARTICLE)
            NoteUtils.mergeNotes(articleBook, rangeNotes, underlineRangeNotes)
        })
    }

    init {
        this.reviewNote = reviewNote
        this.underLinNote = underLinNote
    }
}
