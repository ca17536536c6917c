/*
 * Shows a book's notes as one page of a drawer: a header bar at the top, the note list below it,
 * and a copy toolbar pinned to the bottom that is visible only in edit mode. Selecting the page
 * calls loadNotes, which subscribes through the drawer listener; each non-empty emission replaces
 * mNotes and rebuilds the adapter data through updateAdapterData. Unselecting the page cancels
 * that subscription. mNotes is the shared source for copying, long-press deletion and bookmark
 * filtering, while the adapter holds the checked state. toggleEmptyView swaps the list for a
 * lazily created EmptyView when no notes remain or while a load is pending.
 */
package com.tencent.calvaza.review.mp.fragment

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.a

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.noteservice.domain.ChapterIndex
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.NoteUtils
import com.tencent.calvaza.note.fragment.BookNotesFragment
import com.tencent.calvaza.reader.container.catalog.NoteCatalog
import com.tencent.calvaza.reader.container.catalog.NoteCatalogHeaderBar
import com.tencent.calvaza.reader.container.catalog.ReaderNotesAdapter
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.imgloader.ImageFetcher

import rx.Observable
import rx.Subscriber
import rx.Subscription

class MpNoteView(
        context: Context,
        listener: MpDrawerLayout.ActionListener,
        val actionListener: NoteCatalog.ActionListener,
        imageFetcher: ImageFetcher
) : MpDrawerPagerView(context, listener, imageFetcher) {
    /**
     * Assigned in init only after the header exists, because its layout rule points at the
     * header's generated id.
     */
    var mCatalogListView: ListView
    /**
     * Stays null until the first empty state, when initEmptyView creates it and adds it over the
     * page.
     */
    private var mCatalogEmptyView: EmptyView? = null
    /**
     * Starts hidden; toggleEmptyView hides it again when the list is empty.
     */
    private var mHeaderBar: NoteCatalogHeaderBar = NoteCatalogHeaderBar(context)
    private var mNoteToolBar: _WRLinearLayout
    /**
     * Holds the rows shown and the checked note ids that copyNotes and updateCheckInfo read.
     */
    var notesAdapter: ReaderNotesAdapter = ReaderNotesAdapter()

    private var mToolbarCopyButton: TextView? = null
    /**
     * Full, unfiltered list in load order, with ChapterIndex entries mixed in before the notes
     * under them; copyNotes relies on that order.
     */
    var mNotes: MutableList<Note> = mutableListOf()
    var mBook: Book? = null
    /**
     * While true, a long press does not open the delete dialog.
     */
    var mIsInEditMode: Boolean = false
    /**
     * The current load; it is cancelled before each new load and when the page is unselected.
     */
    var subscription: Subscription? = null

    init {
        mHeaderBar.visibility = View.GONE
        // A generated id is needed so the list view can be placed BELOW the header.
        mHeaderBar.id = View.generateViewId()
        mHeaderBar.listener = actionListener
        val headerLp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.reader_catalog_header_height))
        headerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        addView(mHeaderBar, headerLp)
        mCatalogListView = createListView()

        mCatalogListView.adapter = notesAdapter
        val listViewLp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        listViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        listViewLp.addRule(RelativeLayout.BELOW, mHeaderBar.id)
        addView(mCatalogListView, listViewLp)
        // The toolbar is added after the list, so it sits over the list's bottom edge rather than
        // shrinking it.
        mNoteToolBar = _WRLinearLayout(context).apply {
            setBackgroundColor(a.a(context, com.tencent.calvaza.ui.R.color.config_color_reader_white_20))
            onlyShowTopDivider(0, 0, resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.list_divider_height), a.a(context, com.tencent.calvaza.ui.R.color.config_color_reader_white_01));
            orientation = LinearLayout.HORIZONTAL
            setShadowElevation(context.resources.getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.shadow_bottom_toolbar_size));
            setShadowAlpha(0.9f);
            val toolbarButtonStyle = { buttonView :TextView->
                buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h.a(buttonView.context, R.dimen.toolbar_item_text_size_small).toFloat())
                buttonView.setTextColor(a.a(context, com.tencent.calvaza.ui.R.color.text_link_lighten))
                buttonView.setGravity(Gravity.CENTER)
            }
            val copyButton = QMUIAlphaTextView(context)
            toolbarButtonStyle(copyButton)
            copyButton.text = context.resources.getString(R.string.copy_to_clipboard)
            copyButton.setOnClickListener { copyNotes() }
            addView(copyButton)
            // A width of 0 with weight 1 lets the single copy button take the whole row.
            copyButton.layoutParams = LinearLayout.LayoutParams(0, h.a(getContext(), R.dimen.reader_catalog_tab_height)).apply {
                weight = 1.0f
            }
            mToolbarCopyButton = copyButton
        }
        val toolBarLp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        toolBarLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        addView(mNoteToolBar, toolBarLp)
        // mIsInEditMode is still false here, so the toolbar always starts hidden until
        // setEditMode(true).
        mNoteToolBar.visibility = if (mIsInEditMode) View.VISIBLE else View.GONE
    }

    /**
     * Walks mNotes in order, remembering the latest ChapterIndex; each note whose id is in the
     * adapter's checked list is added, preceded by its chapter entry the first time a checked note
     * appears under that chapter. For example, [C1, n1, n2, C2, n3] with n2 and n3 checked gives
     * [C1, n2, C2, n3]. Nothing is copied when mBook is null.
     */
    fun copyNotes() {
        val notes = mNotes
        val book = mBook
        if (book != null) {
            val list = ArrayList<Note>()
            var parentNote: Note? = null
            var checkedParentNote: Note? = null
            notesAdapter.checkedList.let {checkedNotes ->
                for (note in notes) {
                    if (note is ChapterIndex) {
                        parentNote = note
                    } else if (checkedNotes.contains(note.getId())) {
                        // An identity comparison, so each chapter entry is added at most once,
                        // however many of its notes are checked.
                        if (parentNote !== checkedParentNote) {
                            // Notes that come before any ChapterIndex have a null parent and are
                            // added without a header.
                            parentNote?.let {
                                list.add(it)
                                checkedParentNote = parentNote
                            }
                        }
                        list.add(note)
                    }
                }
            }

            // Subscribed with no callbacks, so this method neither reports the result nor handles
            // errors.
            BookNotesFragment.copyNotes(context, list, book).subscribe()
        }
    }

    private fun createListView() : ListView {
        val listView = ListView(context)
        listView.setDivider(null)
        listView.dividerHeight = 0
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // header divider only shows once the list has scrolled away from the top
                val canScrollUp = view != null && view.canScrollVertically(-1)
                // The divider thickness is 0 while the list is at its top, so the header shows a
                // bottom line only after the user scrolls down.
                val width = if (canScrollUp) h.a(this@MpNoteView.getContext(),
                        com.tencent.calvaza.aidl.R.dimen.list_divider_height) else 0
                mHeaderBar.onlyShowBottomDivider(0, 0, width, a.a(this@MpNoteView.context, com.tencent.calvaza.ui.R.color.config_color_separator_for_bar))
            }
        })
        listView.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                // Returning false in edit mode leaves the long press unconsumed, and no dialog is
                // shown.
                if (mIsInEditMode) {
                    return false
                }
                QMUIDialog.e_2(context).setTitle(R.string.remind).apply {
                    a("\u786e\u8ba4\u5220\u9664\u8be5\u7b14\u8bb0\u5417\uff1f")
                    addAction(com.tencent.calvaza.aidl.R.string.cancel, QMUIDialogAction.b_2 { dialog, _ ->
                        dialog.dismiss();
                    })
                    addAction(R.string.sure, QMUIDialogAction.b_2 { dialog, _ ->
                        val removeNote = mNotes.removeAt(position)
                        listener.removeNote(removeNote)
                        // If NoteUtils reports the remaining list as empty, the list is cleared
                        // and the empty view is shown without the loading state.
                        if (NoteUtils.isNoteListEmpty(mNotes)) {
                            mNotes.clear()
                            this@MpNoteView.toggleEmptyView(empty = true, loading = false)
                        }
                        this@MpNoteView.updateAdapterData()
                        dialog.dismiss()
                    });
                }.show()
                        .setOnDismissListener { }
                // Returning true consumes the long press, so no other handler reacts to it.
                return true
            }
        }
        p.d(listView,h.a(context, R.dimen.toolbar_height_higher))
        // With clipToPadding off, rows can scroll into the bottom padding area instead of being
        // cut off at its edge.
        listView.setClipToPadding(false)
        return listView
    }

    /**
     * Changes one row's checked state, then refreshes the header count and the copy button.
     */
    private fun doCheckItem(position: Int, isChecked: Boolean) {
        notesAdapter.checkPosition(position, isChecked)
        updateCheckInfo()
    }

    /**
     * Scans forward from the entry after position and stops at the next ChapterIndex, returning
     * true if a Bookmark whose type is not 1 comes first. For [C1, n1, B0, C2, B1], where B0 has
     * type 0 and B1 has type 1, index 0 gives true and index 3 gives false.
     */
    private fun findBookMarkInNextNotes(position: Int, notes: List<Note>): Boolean {
        var i = position + 1
        while (i < notes.size) {
            if (notes[i] is Bookmark && (notes[i] as Bookmark).type != 1) {
                return true
            } else if (notes[i].noteType === Note.Type.ChapterIndex) {
                return false
            }
            i++
        }
        return false
    }

    /**
     * Cancels any earlier load first, so two subscriptions never write mNotes at once. The loading
     * view is shown only when nothing is held yet; completion and error both end the loading state
     * and show the empty view only if mNotes is still empty.
     */
    private fun loadNotes(noteObs: Observable<List<Note>>) {
        subscription?.unsubscribe()
        if (NoteUtils.isNoteListEmpty(mNotes)) {
            toggleEmptyView(true, true)
        }
        subscription = listener.bindObservable(noteObs, object : Subscriber<List<Note>>() {
            override fun onCompleted() {
                toggleEmptyView(NoteUtils.isNoteListEmpty(mNotes), false)
            }

            override fun onError(e: Throwable?) {
                toggleEmptyView(NoteUtils.isNoteListEmpty(mNotes), false)
            }

            override fun onNext(notes: List<Note>?) {
                // Null or empty emissions are ignored, so the notes loaded earlier stay on screen.
                if (notes != null && !notes.isEmpty()) {
                    mNotes.clear()
                    mNotes.addAll(notes)
                    updateAdapterData()
                }
            }
        })
    }

    /**
     * Filters the list for the adapter. The header count leaves out ChapterIndex entries. In
     * bookmark-only mode, the adapter receives the bookmarks whose type is not 1, together with
     * the chapter entries that have such a bookmark below them; [C1, n1, B0, C2, n2] becomes [C1,
     * B0].
     */
    fun updateAdapterData() {
        val notes = mNotes
        if (NoteUtils.isNoteListEmpty(notes)) {
            toggleEmptyView(true, false)
            return
        }
        toggleEmptyView(false, false)
        mHeaderBar.noteCounts = notes.filter { it.noteType !== Note.Type.ChapterIndex }.size
        val bookmarks = notes.filter { it is Bookmark && it.type != 1 }
        // The header's bookmark controls are hidden when the book has no bookmark that qualifies.
        mHeaderBar.hideBookMarkContainer(bookmarks.isEmpty())
        if (bookmarks.isNotEmpty() && mHeaderBar.onlyShowBookMark) {
            val data = notes.filterIndexed { index, note ->
                (note is Bookmark && note.type != 1)
                        || (note.noteType === Note.Type.ChapterIndex && findBookMarkInNextNotes(index, notes))
            }
            notesAdapter.setData(data)
        } else {
            notesAdapter.setData(notes)
        }
    }

    /**
     * The copy button is enabled only while at least one note is checked.
     */
    private fun updateCheckInfo() {
        val checkedSize = notesAdapter.checkedList.size
        val checkableSize = notesAdapter.checkableNotesCount
        mHeaderBar.updateCheckedInfo(checkedSize, checkableSize)
        mToolbarCopyButton?.setEnabled(checkedSize > 0)
    }

    fun checkAll(isCheckAll : Boolean) {
        notesAdapter.checkAll(isCheckAll)
        updateCheckInfo()
    }

    /**
     * Added with full width and height on top of the header and list.
     */
    fun initEmptyView() {
        mCatalogEmptyView = EmptyView(context)
        mCatalogEmptyView?.let {
            addView(it, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            it.setTitleLineSpacing(h.b(context, 4))
        }
    }

    /**
     * Each selection starts a new load, so switching back to this page refreshes the notes.
     */
    override fun onSelected() {
        loadNotes(listener.getLoadNoteObs())
    }

    override fun onUnSelected() {
        subscription?.unsubscribe()
    }

    /**
     * Keeps the flag, the toolbar and the adapter in step; the flag also turns off long-press
     * deletion.
     */
    fun setEditMode(isEditing: Boolean) {
        mIsInEditMode = isEditing
        mNoteToolBar.visibility = if (isEditing) View.VISIBLE else View.GONE
        notesAdapter.setEditMode(isEditing)
    }

    /**
     * Reads the header's onlyShowBookMark flag through updateAdapterData, so that flag must be set
     * before this is called.
     */
    fun showOnlyBookMark() {
        updateAdapterData()
    }

    fun toggleCheckItem(position: Int) {
        doCheckItem(position, !notesAdapter.isCheckedPosition(position))
    }

    /**
     * The else branch shows the list but leaves the header's visibility unchanged.
     */
    fun toggleEmptyView(empty: Boolean, loading: Boolean) {
        if (empty) {
            mHeaderBar.visibility = View.GONE
            mCatalogListView.visibility = View.GONE
            if (mCatalogEmptyView == null) {
                initEmptyView()
            }

            mCatalogEmptyView?.show("\u4f60\u53ef\u4ee5\u5728\u8fd9\u91cc\u8bb0\u5f55\n\u5173\u4e8e\u8fd9\u7bc7\u6587\u7ae0\u7684\u60f3\u6cd5\u3001\u5212\u7ebf", "");
            if (loading) {
                mCatalogEmptyView?.show(true)
            }
            // Sets the loading indicator on the empty view to match the loading argument, turning
            // it off when loading is false.
            mCatalogEmptyView?.setLoadingShowing(loading, false)
            mCatalogEmptyView?.setLoadingStart(loading, false)
        } else {
            mCatalogListView.visibility = View.VISIBLE
            mCatalogEmptyView?.visibility = View.GONE
        }
    }
}
