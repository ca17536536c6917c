package com.tencent.calvaza.reader.container.catalog.note

import com.tencent.calvaza.noteservice.domain.Note

/**
 * Run once [note], long-pressed in [noteCatalog], has been deleted (possibly off the main thread):
 * the catalog forgets it on the main thread. The list itself reloads from the note action.
 */
class NoteRemoveCallback(private val noteCatalog: NoteCatalog, private val note: Note) : () -> Unit {
    override fun invoke() {
        noteCatalog.post { noteCatalog.onNoteRemoved(note) }
    }
}
