/*
 * Section header view that displays the note's toString text and ignores both the position and the
 * chapter-end flag.
 */
package com.tencent.calvaza.note.view

import android.content.Context
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.ui.ListSectionView

class BookNotesSelectTitleItemView(context: Context): ListSectionView(context, false), BookNotesRender {

    override fun render(note: Note, position: Int, isLastInChapter: Boolean) {
        setText(note.toString())
    }
}
