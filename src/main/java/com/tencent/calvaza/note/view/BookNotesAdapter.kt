/*
 * Adapts a book's notes to a list that mixes chapter-index header rows with review and bookmark
 * rows. It keeps the note list, an edit-mode flag and a set of checked note ids, and getView binds
 * each row's content and then its checkbox state from these. Checks are keyed by note id, not
 * position, and setData leaves them unchanged; they are cleared only by checkAll(false) or by
 * leaving edit mode. Item views share a per-id cache of measured line counts through the listener
 * this adapter creates.
 */
package com.tencent.calvaza.note.view

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.tencent.calvaza.noteservice.domain.ChapterIndex
import com.tencent.calvaza.noteservice.domain.Note

open class BookNotesAdapter : BaseAdapter() {
    var checkableNotesCount: Int = 0 // 可选择的笔记数量（章节索引除外）
        private set

    private var mNotes: List<Note> = ArrayList<Note>()
    private var mIsInEditMode = false
    private val mCheckedIds = HashSet<Int>()

    /**
     * Returns the backing set itself, so callers see later check changes without asking again.
     */
    val checkedList: Set<Int>
        get() = mCheckedIds

    private fun countCheckableNotes() {
        checkableNotesCount = mNotes?.filter {
            it.noteType != Note.Type.ChapterIndex
        }?.size ?: 0
    }

    /**
     * Maps a note id to the pair [content line count, quote line count], as reported by item
     * views.
     */
    protected val mNotesLineCount = SparseArray<IntArray>()

    protected fun createItemListener(): BookNotesItemView.Listener = object : BookNotesItemView.Listener {
        override fun clickContent(position: Int, item: Note) {
            super.clickContent(position, item)
        }

        override fun onLongClick(position: Int): Boolean {
            return super.onLongClick(position)
        }

        override fun clickQueue(position: Int, item: Note) {
            super.clickQueue(position, item)
        }

        // The first report for an id is kept and later ones are ignored. This way a recycled view
        // that measures again gets back the original counts through getLineCount.
        override fun onLineCountConfirm(itemId: Int, itemContentLineCount: Int, itemQuoteLineCount: Int) {
            if (mNotesLineCount.get(itemId) != null) {
                // keep same value, never change.
                return
            }
            mNotesLineCount.put(itemId, intArrayOf(itemContentLineCount, itemQuoteLineCount))
        }

        override fun getLineCount(itemId: Int): IntArray? {
            return mNotesLineCount.get(itemId)
        }
    }

    /**
     * The when expression covers every note type with no else branch. Chapter indexes get a title
     * view; reviews and bookmarks get an item view wired to the shared line-count cache.
     */
    protected open fun createView(item: Note, parent: ViewGroup): View {
        return when (item.noteType) {
            Note.Type.ChapterIndex -> BookNotesTitleItemView(parent.context)
            Note.Type.Review, Note.Type.BookMark -> BookNotesItemView(parent.context).apply {
                listener = createItemListener()
            }
        }
    }

    override fun getViewTypeCount(): Int {
        return Note.Type.typeCount
    }

    override fun getCount(): Int {
        return mNotes.size
    }

    override fun getItem(position: Int): Note {
        return mNotes[position]
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).getId().toLong()
    }

    /**
     * ListView hands getView a convertView only from rows of the same view type. That is why
     * getView reuses convertView without checking which class it is.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).noteType.ordinal
    }

    /**
     * Tells render whether this row ends its group: true for the last position, or when the next
     * item is a ChapterIndex.
     */
    private fun isLastInChapter(position: Int): Boolean {
        if (position >= count - 1) {
            return true
        }
        return getItem(position + 1) is ChapterIndex
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        val itemId = item.getId()
        val v = convertView ?: createView(item, parent)
        if (v is BookNotesRender) {
            v.render(item, position, isLastInChapter(position))
        }
        // The checkbox is rebound on every getView call, so a change of mode or selection appears
        // once the data-set-changed notification arrives.
        if (v is BookNotesItemViewRender) {
            v.renderCheckBox(mIsInEditMode, mCheckedIds.contains(itemId))
        }
        return v
    }

    fun setData(notes: List<Note>?) {
        // A null list becomes an empty one, so the count is 0 and checkableNotesCount is reset.
        setMNotes(notes ?: ArrayList<Note>())
        notifyDataSetChanged()
    }

    fun checkAll(toCheckAll: Boolean) {
        if (toCheckAll) {
            // Chapter-index rows are never checked. Checking all adds every other note's id to the
            // set without clearing it first.
            mNotes?.filter {
                it.noteType != Note.Type.ChapterIndex
            }?.forEach {
                mCheckedIds.add(it.getId())
            }
        } else {
            mCheckedIds.clear()
        }
        notifyDataSetChanged()
    }

    fun isCheckedPosition(position: Int): Boolean {
        // An out-of-range position returns false instead of throwing.
        if (position < 0 || position >= count) {
            return false
        }
        return mCheckedIds.contains(getItem(position).getId())
    }

    fun checkPosition(position: Int, checked: Boolean) {
        if (position < 0 || position >= count) {
            return
        }
        val item = getItem(position)
        if (checked) {
            mCheckedIds.add(item.getId())
        } else {
            mCheckedIds.remove(item.getId())
        }
        notifyDataSetChanged()
    }

    /**
     * Recounts the checkable notes every time the list is replaced, so that count always matches
     * the current list.
     */
    private fun setMNotes(notes: List<Note>) {
        mNotes = notes
        countCheckableNotes()
        notifyDataSetChanged()
    }

    fun setEditMode(edit: Boolean) {
        if (edit) {
            this.mIsInEditMode = true
        } else {
            this.mIsInEditMode = false
            // Leaving edit mode drops the selection, so entering it again starts with nothing
            // checked.
            mCheckedIds.clear()
        }

        notifyDataSetChanged()
    }
}
