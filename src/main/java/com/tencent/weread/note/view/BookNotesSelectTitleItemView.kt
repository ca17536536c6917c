package com.tencent.weread.note.view

import android.content.Context
import com.tencent.weread.noteservice.domain.Note
import com.tencent.weread.ui.ListSectionView

class BookNotesSelectTitleItemView(context: Context): ListSectionView(context, false), BookNotesRender {

    override fun render(note: Note, position: Int, isLastInChapter: Boolean) {
        // Text comes from note.toString(). Position and isLastInChapter are ignored.
        setText(note.toString())
    }
}
