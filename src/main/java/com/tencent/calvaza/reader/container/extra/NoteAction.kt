/*
 * Note hooks whose defaults are no-ops, nulls and a count of zero. BookmarkActionImpl calls
 * setDirty after each bookmark refresh.
 */
package com.tencent.calvaza.reader.container.extra

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.noteservice.domain.Note

interface NoteAction {

    fun syncBookNote() {}

    fun syncBookNoteCount() {}

    fun refreshBookData() {}

    fun removeBookNote(note: Note, succAction: () -> Unit) {}

    fun setDirty() {}

    fun getBookNote(): LiveData<List<Note>>? {
        return null
    }

    fun getDBBookmarkCount(): Int {
        return 0
    }

    /**
     * The default getter builds a new LiveData holding 0 on every access.
     */
    val bookNoteCount: LiveData<Long>
        get() = MutableLiveData(0L)
}
