/*
 * RecyclerView adapter for the reader's notes catalog. Row 0 is always a summary header, and row n
 * (n ≥ 1) shows mNotes[n - 1]: chapter-index notes appear as titles and all other notes as note
 * items. When mNotes is empty a second row still exists, which becomes the empty view if the total
 * list is also empty. setNotes replaces both lists and refreshes everything. setCursor must be
 * called before the header can render, and edit mode plus checkedList decide each note's checkbox
 * state.
 */
package com.tencent.calvaza.reader.container.catalog.note

import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.note.view.BookNotesItemView
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.reader.container.catalog.ReaderBookNotesTitleItemView
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.ui.recyclerview.VH
import org.jetbrains.anko.AnkoLogger

class ReaderNotesSectionAdapter(val context: Context)
    : RecyclerView.Adapter<VH>(), AnkoLogger {
    /**
     * Rows displayed below the header; the note at index i is shown at adapter position i + 1.
     */
    private var mNotes = mutableListOf<Note>()
    /**
     * Used only to count notes in the header and to decide whether the empty view appears; it is
     * never rendered row by row.
     */
    private var mTotalNotes=mutableListOf<Note>()
    /**
     * Stays null until setCursor is called, and while it is null the header row binds nothing.
     */
    private var mCursor: WRReaderCursor?=null
    private var mIsInEditMode = false
    /**
     * Holds note ids from getId(), not adapter positions, so a selection follows its note when
     * rows shift.
     */
    val checkedList = HashSet<Int>()
    var checkableNotesCount = 0
        private set

    /**
     * Passed to each note item view when it is created and applied again on every bind of note and
     * empty rows, so changing it redraws every visible row.
     */
    var fontSizeFollowReader = 17
        set(value) {
            field = value
            try {
                // 刷新失败时忽略异常
                notifyDataSetChanged()
            } catch (e: Throwable) {
            }
        }

    /**
     * The callback's result is returned as "long click consumed"; when no callback is set, false
     * is returned.
     */
    var onItemLongClick: ((Note) -> Boolean)? = null
    var onItemContentClick: ((Int, Note) -> Unit)? = null
    var onItemQuoteClick: ((Int, Note) -> Unit)? = null


    /**
     * Null arguments count as empty lists; the elements are copied, so the caller's list objects
     * are not kept.
     */
    fun setNotes(notes: List<Note>?,totalNote: List<Note>?) {
        mNotes.clear()
        if (notes != null) {
            mNotes.addAll(notes)
        }
        mTotalNotes.clear()
        if(totalNote!=null){
            mTotalNotes.addAll(totalNote)
        }
        notifyDataSetChanged()
    }

   fun setCursor(cursor: WRReaderCursor){
       this.mCursor=cursor
    }

    private fun countCheckableNotes() {
        // Chapter-index entries are headings and cannot be checked; for example, 5 notes including
        // 2 chapter indexes give 3.
        checkableNotesCount = mNotes.count { it.noteType != Note.Type.ChapterIndex }

    }


    fun checkPosition(position: Int, checked: Boolean) {

    }

    fun checkAll(toCheckAll: Boolean) {
        // Selecting everything skips chapter-index rows, the same rule checkableNotesCount uses.
        if (toCheckAll) {
            mNotes.forEach {
                if (it.noteType != Note.Type.ChapterIndex) {
                    checkedList.add(it.getId())
                }
            }
        } else {
            checkedList.clear()
        }
        notifyDataSetChanged()
    }

    /**
     * Leaving edit mode drops every selection, so edit mode always starts again with nothing
     * checked.
     */
    fun setEditMode(edit: Boolean) {
        if (edit) {
            mIsInEditMode = true
        } else {
            mIsInEditMode = false
            checkedList.clear()
        }
        notifyDataSetChanged()

    }


    fun isCheckedPosition(position: Int): Boolean {
      return  false
    }

    override fun getItemCount(): Int {
        // The header row is always counted; an empty list still yields 2 so a placeholder row
        // follows it, e.g. 0 notes gives 2 rows and 3 notes give 4.
        return if (mNotes.isEmpty()) 2 else mNotes.size + 1
    }


    /**
     * Each call creates a new listener with its own line-count cache, so cached counts are kept
     * per item view and keyed by note id.
     */
    private fun createItemListener(): BookNotesItemView.Listener {
        return object : BookNotesItemView.Listener {
            private val mNotesLineCount = SparseArray<IntArray?>()

            override fun clickContent(position: Int, note: Note) {
                onItemContentClick?.invoke(position, note)
            }

            override fun clickQueue(position: Int, note: Note) {
                onItemQuoteClick?.invoke(position, note)
            }

            override fun getLineCount(noteId: Int): IntArray? {
                return mNotesLineCount[noteId]
            }

            /**
             * Only the first counts reported for a note are stored; later reports for the same id
             * are ignored.
             */
            override fun onLineCountConfirm(noteId: Int, contentLineCount: Int, quoteLineCount: Int) {
                if (mNotesLineCount[noteId] != null) {
                    return
                }
                mNotesLineCount.put(noteId, intArrayOf(contentLineCount, quoteLineCount))
            }

            override fun onLongClick(position: Int): Boolean {
                // Subtracts 1 for the header row; a position outside mNotes yields false.
                return mNotes.getOrNull(position - 1)?.let { note ->
                    onItemLongClick?.invoke(note)
                } ?: false
            }
        }
    }


    override fun getItemViewType(position: Int): Int {
        val pos=position
        val entity = mNotes.getOrNull(pos - 1)
        // Position 0 is always the header, even when there are no notes at all.
        return if (position == 0) {
            TYPE_ABS
        } else {
            when {
                // itemCount is 2 when mNotes is empty or holds one note; the empty view is chosen
                // only if the total list is also empty, otherwise row 1 falls through to the
                // checks below.
                itemCount == 2 && mTotalNotes.size==0 -> {
                    TYPE_EMPTY
                }
                entity?.noteType == Note.Type.ChapterIndex -> {
                    TYPE_TITLE
                }
                else -> TYPE_NOTE
            }
        }

    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val bookNotesItemView = holder.itemView
        val pos = position
        // This is null for the header row and for a placeholder row past the end of mNotes, so the
        // note branches below render nothing for them.
        val entity = mNotes.getOrNull(pos - 1)
        when (bookNotesItemView) {
            is ReaderBookNotesItemView -> {
                bookNotesItemView.updateFontSize(fontSizeFollowReader)
                entity?.let { note ->
                    bookNotesItemView.render(note, pos, position ==mNotes.size - 1)
                    bookNotesItemView.renderCheckBox(mIsInEditMode, checkedList.contains(note.getId()))
                    bookNotesItemView.setOnLongClickListener {
                        onItemLongClick?.invoke(note) ?: false

                    }
                }
            }
            is ReaderBookNotesTitleItemView -> {
                entity?.let { note ->
                    bookNotesItemView.render(note, pos, false)
                    bookNotesItemView.setOnLongClickListener { false }
                }
            }
            is ReaderNoteAbsView ->{
                val mCursor=mCursor?: return
                val book= mCursor.book
                val mNoteList= mutableListOf<Note>()
                // The header shows how many real notes the whole book has, e.g. 10 total entries
                // with 3 chapter indexes show 7.
                mTotalNotes.forEach {
                    if(it.noteType!=(Note.Type.ChapterIndex)){
                        mNoteList.add(it)
                    }

                }
                bookNotesItemView.render(book, mNoteList.size,mCursor)
            }
            is ReaderNoteEmptyView ->{
                bookNotesItemView.updateFontSize(fontSizeFollowReader)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Note item views get their listener only here, so a recycled holder keeps the same
        // listener and line-count cache.
        val holder = when (viewType) {
            TYPE_ABS->{
                VH(ReaderNoteAbsView(context))
            }
            TYPE_TITLE -> {
                VH(ReaderBookNotesTitleItemView(context))
            }
            TYPE_EMPTY ->{
                VH(ReaderNoteEmptyView(context))
            }
            else -> {
                val view = ReaderBookNotesItemView(context, fontSizeFollowReader)
                view.listener = createItemListener()
                VH(view)
            }
        }
        return holder
    }

    companion object {
        /**
         * These values only need to be distinct; getItemViewType and onCreateViewHolder must agree
         * on them.
         */
        private const val TYPE_TITLE=0
        private const val TYPE_NOTE=1
        private const val TYPE_ABS=2
        private const val TYPE_EMPTY=3
    }



}
