package com.tencent.calvaza.review.mp.fragment

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.note.view.BookNotesItemView
import com.tencent.calvaza.note.view.BookNotesRender
import com.tencent.calvaza.note.view.BookNotesTitleItemView
import com.tencent.calvaza.noteservice.domain.ChapterIndex
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.ui.recyclerview.VH

/**
 * The notes of an official-account article in the reading drawer: chapter headers (ChapterIndex)
 * and the notes under them (reviews, bookmarks and underlines), drawn with the book notes' row
 * views. A tap goes to [onItemClick], a long press to [onItemLongClick] (which tells whether it
 * consumed the press), each with the note and its position.
 */
class MpNoteAdapter : RecyclerView.Adapter<VH>() {

    private val notes = ArrayList<Note>()

    /** Line counts the note rows measured, per note id, so a re-bound row keeps its layout. */
    private val lineCounts = SparseArray<IntArray>()

    var onItemClick: ((note: Note, position: Int) -> Unit)? = null

    var onItemLongClick: ((note: Note?, position: Int) -> Boolean)? = null

    fun setNotes(list: List<Note>) {
        notes.clear()
        notes.addAll(list)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Note? = notes.getOrNull(position)

    override fun getItemCount(): Int = notes.size

    /** The view type is the note type's ordinal, as in the book notes list. */
    override fun getItemViewType(position: Int): Int = notes[position].noteType.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view: View = if (viewType == Note.Type.ChapterIndex.ordinal) {
            BookNotesTitleItemView(parent.context)
        } else {
            BookNotesItemView(parent.context).apply {
                listener = object : BookNotesItemView.Listener {
                    override fun getLineCount(noteId: Int): IntArray? = lineCounts.get(noteId)

                    override fun onLineCountConfirm(noteId: Int, contentLineCount: Int, quoteLineCount: Int) {
                        if (lineCounts.get(noteId) == null) {
                            lineCounts.put(noteId, intArrayOf(contentLineCount, quoteLineCount))
                        }
                    }
                }
            }
        }
        view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val holder = VH(view)
        view.setOnClickListener {
            val position = holder.adapterPosition
            val note = getItem(position) ?: return@setOnClickListener
            onItemClick?.invoke(note, position)
        }
        view.setOnLongClickListener {
            val position = holder.adapterPosition
            onItemLongClick?.invoke(getItem(position), position) ?: false
        }
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val view = holder.itemView
        if (view is BookNotesRender) {
            view.render(notes[position], position, isLastInChapter(position))
        }
    }

    /** The final row, or one followed by a chapter header, closes its chapter. */
    private fun isLastInChapter(position: Int): Boolean {
        return position >= notes.size - 1 || notes[position + 1] is ChapterIndex
    }
}
