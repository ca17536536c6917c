package com.tencent.weread.note.view

import com.tencent.weread.noteservice.domain.Note

interface BookNotesRender {
    /**
     * Fills one row from a note; isLastInChapter marks the chapter's final row.
     */
    fun render(note: Note, position: Int, isLastInChapter: Boolean)
}
