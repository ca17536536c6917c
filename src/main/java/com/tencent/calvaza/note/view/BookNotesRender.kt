/*
 * Contract for list item views that display one note at a given list position.
 */
package com.tencent.calvaza.note.view

import com.tencent.calvaza.noteservice.domain.Note

interface BookNotesRender {
    fun render(note: Note, position: Int, isLastInChapter: Boolean)
}
