/*
 * Picks a row view by note type: chapter-index notes become title rows, while reviews and
 * bookmarks become note rows wired to createItemListener.
 */
package com.tencent.calvaza.reader.container.catalog

import android.view.View
import android.view.ViewGroup

import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.note.view.BookNotesAdapter
import com.tencent.calvaza.reader.container.catalog.note.ReaderBookNotesItemView

class ReaderNotesAdapter : BookNotesAdapter(){

    override fun createView(note: Note, parent: ViewGroup): View {
        return when(note.noteType){
            Note.Type.ChapterIndex -> {
                ReaderBookNotesTitleItemView(parent.context)
            }
            Note.Type.Review,
            Note.Type.BookMark -> {
                val v = ReaderBookNotesItemView(parent.context)
                v.listener = createItemListener()
                v
            }
            else -> {
                // Any other note type throws, so only these three types may reach this adapter.
                throw NoWhenBranchMatchedException()
            }
        }
    }
}
