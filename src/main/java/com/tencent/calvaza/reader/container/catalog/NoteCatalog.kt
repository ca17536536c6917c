/*
 * Shows a reader's notes for the current book as a scrollable list, with optional bookmark-only
 * filtering, long-press deletion, and an edit mode for checking notes and copying them. A cursor
 * arrives through doSetCursor, setAdapterCursor observes that cursor's note LiveData, and every
 * change runs updateAdapterData, which counts, filters and hands the list to the shared
 * notesAdapter. Construction only builds the views; the header bar, list and toolbar are attached
 * later by mDelayInitRunnable and runDelay, in that order. Edit-mode checks live in notesAdapter,
 * and updateCheckInfo mirrors them into the header bar and the copy button.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.a
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.book.watcher.ReaderWatcher
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.domain.ChapterIndex
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.note.fragment.BookNotesFragment
import com.tencent.calvaza.note.model.NoteService
import com.tencent.calvaza.reader.cursor.WRBookCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect

import moai.core.watcher.Watchers

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class NoteCatalog constructor(context: Context) : BaseCatalog(context) {
    /**
     * LiveData currently observed, or null when there is no cursor or the cursor has no
     * noteAction; it is read by copyNotes and updateAdapterData.
     */
    private var bookNoteData: LiveData<List<Note>>? = null
    /**
     * Kept as one instance so removeObserver in setAdapterCursor can detach exactly what
     * observeForever attached.
     */
    private val dataObserver: Observer<List<Note>>
    internal var mCatalogListView: ListView
    private val mNoteToolBar: _WRLinearLayout

    /**
     * Set once by the toolbar's init block; enabled only while at least one note is checked.
     */
    private var mToolbarCopyButton: TextView? = null
    private var readerCursor: WRReaderCursor? = null
    private var mHeaderBar: NoteCatalogHeaderBar
    /**
     * Same object as notesAdapter, because initAdapter both assigns notesAdapter and returns it
     * for this field.
     */
    protected var mCatalogAdapter: ListAdapter
    lateinit var notesAdapter: ReaderNotesAdapter
    /**
     * While true, long-press deletion is disabled; runDelay also reads it to decide the toolbar's
     * first visibility.
     */
    var mIsInEditMode: Boolean = false
    private val TAG = NoteCatalog::class.java.toString()

    /**
     * Whatever is assigned to actionListener is also handed to the header bar, so one object
     * receives both sets of callbacks.
     */
    interface ActionListener : NoteCatalogHeaderBar.Listener {
        fun onCalcNoteCount(i: Int)

        fun onExitEditMode()
    }

    // Copies the checked notes, putting each chapter header once in front of its first checked note.
    private fun copyNotes() {
        // If the LiveData, its value, the cursor or its book is null, nothing is copied and no
        // error is raised.
        val bookNoteAdapter = bookNoteData
        if (bookNoteAdapter != null) {
            val bookNotes = bookNoteAdapter.value
            if (bookNotes != null) {
                var mReaderCursor = readerCursor
                if (mReaderCursor != null) {
                    val book = mReaderCursor.book
                    if (book != null) {
                        var chapterIndex: Note? = null
                        val checkList = notesAdapter.checkedList
                        val copyNotes = mutableListOf<Note>()
                        var lastChapterIndex: Note? = null
                        // Example: [C1, n1, n2, C2, n3] with n2 and n3 checked gives [C1, n2, C2,
                        // n3]; a checked note before any chapter header is copied without a
                        // header.
                        for (note in bookNotes) {
                            if (note is ChapterIndex) {
                                chapterIndex = note
                            } else if (checkList.contains(note.getId())) {
                                if (chapterIndex != lastChapterIndex && chapterIndex != null) {
                                    copyNotes.add(chapterIndex)
                                    lastChapterIndex = chapterIndex
                                }
                                copyNotes.add(note)
                            }
                        }
                        // The returned Observable is subscribed with no handlers, so its result is
                        // not used here.
                        BookNotesFragment.copyNotes(getContext(), copyNotes, book).subscribe()
                    }
                }
            }
        }
    }

    private fun doCheckItem(index: Int, isChecked: Boolean) {
        notesAdapter.checkPosition(index, isChecked)
        updateCheckInfo()
    }

    /**
     * Scans forward from the row after index and stops at the next chapter header. [C1, n1, B1,
     * C2] from index 0 gives true, while [C1, n1, C2, B1] gives false because C2 ends the scan
     * first.
     */
    private fun findBookMarkInNextNotes(index: Int, noteList: List<Note>): Boolean {
        for (nextIndex in index + 1 until noteList.size) {
            if (noteList[nextIndex] is Bookmark && (noteList[nextIndex] as Bookmark).type != 1) {
                return true
            }
            if (noteList[nextIndex].noteType == Note.Type.ChapterIndex) {
                return false
            }
        }
        return false
    }

    private fun setAdapterCursor(cursor: WRReaderCursor?) {
        readerCursor = cursor
        // A null cursor or noteAction yields null here, which unregisters the old list without
        // registering a new one.
        val newBookNote: LiveData<List<Note>>? = cursor?.noteAction?.getBookNote()
        // Only one note list is observed at a time. The old one is let go before the swap so its
        // changes stop reaching this list.
        if (bookNoteData != newBookNote) {
            if (bookNoteData != null) {
                bookNoteData?.removeObserver(dataObserver)
            }
            bookNoteData = newBookNote
            if (newBookNote != null) {
                newBookNote.observeForever(dataObserver)
            }
        }
        // Called even when the list did not change, so a new cursor on the same data still
        // refreshes the list. A null cursor leaves no data and shows the empty view.
        updateAdapterData()
    }

    private fun updateAdapterData() {
        var noteList: List<Note>? = null
        val bookNotes = bookNoteData
        if (bookNotes != null) {
            noteList = bookNotes.value
        }
        // Reached with null when no LiveData is observed or it has no value yet, so both cases
        // show the empty view.
        if (noteList == null || noteList.isEmpty()) {
            toggleEmptyView(true, false, false)
            notesAdapter.setData(null)
            return
        }
        // Must come before noteCounts is assigned, because toggleEmptyView resets noteCounts to 0.
        toggleEmptyView(false, false, false)
        // Chapter headers are not counted. For [C1, n1, n2, C2, n3] the count is 3, and the
        // listener and header bar receive it before any filtering.
        val noteCount = noteList.count { it.noteType != Note.Type.ChapterIndex }
        actionListener?.onCalcNoteCount(noteCount)
        mHeaderBar.noteCounts = noteCount
        val bookMarkList = mutableListOf<Note>()
        for (next in noteList) {
            if (next is Bookmark && next.type != 1) {
                bookMarkList.add(next)
            }
        }
        val hasBookMark = bookMarkList.isNotEmpty()
        // The bookmark toggle in the header is hidden when no bookmark passes the type check.
        mHeaderBar.hideBookMarkContainer(!hasBookMark)
        // If the header flag is on but there are no bookmarks, the full list is shown unfiltered.
        // Example: [C1, n1, C2, B1, n2] becomes [C2, B1].
        if (hasBookMark && mHeaderBar.onlyShowBookMark) {
            // Keep bookmarks and the chapter headers that still have a bookmark after them.
            val onlyBookMarks = mutableListOf<Note>()
            var index = 0
            while (index < noteList.size) {
                val note = noteList[index]
                if (note is Bookmark && (note as Bookmark).type != 1) {
                    onlyBookMarks.add(note)
                } else if (note.noteType == Note.Type.ChapterIndex && findBookMarkInNextNotes(index, noteList)) {
                    onlyBookMarks.add(note)
                }
                index++
            }
            noteList = onlyBookMarks
        }
        notesAdapter.setData(noteList)
    }

    /**
     * Maps reader theme resource ids to button text colors; any other theme keeps the white color
     * set first.
     */
    private fun updateButtonTheme(button: TextView, theme: Int) {
        var color: Int
        color = R.color.config_color_reader_white_00
        when (theme) {
            com.tencent.calvaza.eink.R.xml.story_reader_white -> color = R.color.config_color_reader_white_00
            com.tencent.calvaza.eink.R.xml.reader_green -> color = R.color.config_color_reader_green_00
            com.tencent.calvaza.eink.R.xml.reader_yellow -> color = R.color.config_color_reader_yellow_00
            com.tencent.calvaza.eink.R.xml.reader_black -> color = R.color.config_color_reader_black_00
        }
        button.setTextColor(a.a(getContext(), color))
    }

    /**
     * Passes the checked count and the total of checkable notes to the header bar, which shows the
     * edit-mode selection state.
     */
    private fun updateCheckInfo() {
        val checkedCount = notesAdapter.checkedList.size
        mHeaderBar.updateCheckedInfo(checkedCount, notesAdapter.checkableNotesCount)
        mToolbarCopyButton?.isEnabled = checkedCount > 0
    }

    fun checkAll(isChecked: Boolean) {
        notesAdapter.checkAll(isChecked)
        updateCheckInfo()
    }

    /**
     * Long jumps are shortened: with 100 rows and row 50 last visible, the list first jumps to row
     * 80 and, on the next frame, smooth-scrolls to row 99. With fewer than 20 rows the threshold
     * is negative, so it always smooth-scrolls directly.
     */
    override fun doScrollBottom() {
        val lastVisibleItemPosition = mCatalogListView.lastVisiblePosition
        val count = mCatalogAdapter.getCount()
        val thresholdPosition = count - 20
        if (lastVisibleItemPosition >= thresholdPosition) {
            mCatalogListView.smoothScrollToPosition(count - 1)
        } else {
            mCatalogListView.setSelection(thresholdPosition)
            mCatalogListView.post(Runnable { mCatalogListView.smoothScrollToPosition(count - 1) })
        }
    }

    /**
     * Mirrors doScrollBottom with a threshold of 10 rows: from row 40 it jumps to row 10, then
     * smooth-scrolls to row 0 once posted.
     */
    override fun doScrollTop() {
        if (mCatalogListView.getFirstVisiblePosition() == 0) {
            return
        }
        if (mCatalogListView.firstVisiblePosition <= 10) {
            mCatalogListView.smoothScrollToPosition(0)
        } else {
            mCatalogListView.setSelection(10)
            mCatalogListView.post(Runnable { mCatalogListView.smoothScrollToPosition(0) })
        }
    }

    override fun doSetCursor(cursor: WRBookCursor?) {
        setAdapterCursor(cursor as WRReaderCursor)
    }

    /**
     * Must run before any use of notesAdapter, since that property is lateinit; the init block
     * calls it right after building the list.
     */
    fun initAdapter(): ListAdapter {
        notesAdapter = ReaderNotesAdapter()
        return notesAdapter
    }

    override fun initEmptyView() {
        super.initEmptyView()
        mCatalogEmptyView.setTitleLineSpacing(h.b(getContext(), 4))
        mCatalogEmptyView.show("你可以在这里记录\n关于本书的想法、划线和书签", "")
        // Passing isFirstInto as true keeps the list visible and skips the sync-key reset that an
        // empty result triggers in toggleEmptyView.
        toggleEmptyView(false, true, false)
    }

    fun initListView(): ListView {
        val listView = ListView(getContext())
        listView.setDivider(null)
        listView.dividerHeight = 0
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            }

            // The header's bottom divider shows whenever rows are visible and the first row is not
            // row 0. At row 0 it shows only after that row's top has moved above the top padding
            // by more than the amount h.b computes from 20.
            override fun onScroll(view: AbsListView, firstVisibleItemPosition: Int, visibleItemCount: Int, totalItemCount: Int) {
                var showBottomDivider = visibleItemCount > 0
                if (showBottomDivider && firstVisibleItemPosition == 0) {
                    showBottomDivider = view.paddingTop - view.getChildAt(0).top > h.b(context, 20)
                }
                mHeaderBar.onlyShowBottomDivider(0, 0,
                        if (showBottomDivider) h.a(context, com.tencent.calvaza.aidl.R.dimen.list_divider_height) else 0,
                        ThemeManager.getInstance().getColorInCurrentTheme(7))
            }
        })
        // Returning false in edit mode leaves the long press unconsumed; otherwise a confirmation
        // dialog is shown and true is returned.
        listView.setOnItemLongClickListener(AdapterView.OnItemLongClickListener { parent, view, position, id ->
            if (mIsInEditMode) {
                return@OnItemLongClickListener false
            }
            val builder = QMUIDialog.e_2(getContext())
                    .setTitle(com.tencent.calvaza.eink.R.string.remind)
            builder.a("确认删除该笔记吗？")
            builder.addAction(com.tencent.calvaza.aidl.R.string.cancel, QMUIDialogAction.b_2 { dialog, index -> dialog.dismiss() }).addAction(com.tencent.calvaza.eink.R.string.sure, QMUIDialogAction.b_2 { dialog, index ->
                val extraAction = readerCursor
                if (extraAction != null) {
                    val noteAction = extraAction.noteAction
                    if (noteAction != null) {
                        // The list reloads through the observed note LiveData; nothing more to do once removed.
                        noteAction.removeBookNote(notesAdapter.getItem(position)) {}
                    }
                }
                dialog.dismiss()
            }).show().setOnDismissListener(DialogInterface.OnDismissListener {
                if (!mCatalogConfig.isForStoryDetail && mCatalogConfig.isShowRightIn) {
                    Watchers.of(ReaderWatcher::class.java).fullscreen(true)
                }
            })
            true
        })
        return listView
    }

    override fun initListViewLayoutParams(): RelativeLayout.LayoutParams {
        val layoutParams = super.initListViewLayoutParams()
        // Rule 3 is RelativeLayout.BELOW, so this relies on the header bar's id generated in init.
        // The bottom margin equals the toolbar button height, leaving room for the toolbar.
        layoutParams.addRule(3, this.mHeaderBar.getId())
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.reader_catalog_tab_height)
        return layoutParams
    }

    override fun runDelay() {
        super.runDelay()
        // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT, and rule 12 pins the toolbar
        // to the parent's bottom.
        addView(mNoteToolBar, RelativeLayout.LayoutParams(-1, -2).apply {
            addRule(12)
        })
        // setEditMode may already have run before this call, so the visibility is taken from the
        // current flag.
        mNoteToolBar.visibility = if (mIsInEditMode) View.VISIBLE else View.GONE
    }

    fun setEditMode(isInEditMode: Boolean) {
        mIsInEditMode = isInEditMode
        // 0 and 8 are View.VISIBLE and View.GONE; the toolbar can get its visibility before
        // runDelay attaches it.
        mNoteToolBar.visibility = if (isInEditMode) 0 else 8
        notesAdapter.setEditMode(isInEditMode)
    }

    override fun setSelection() {
        mCatalogEmptyView?.setLoadingStart(true)
    }

    /**
     * Filtering reads mHeaderBar.onlyShowBookMark, so this only rebuilds the adapter data.
     */
    fun showOnlyBookMark(showOnlyBookMark: Boolean) {
        updateAdapterData()
    }

    fun toggleCheckItem(position: Int) {
        doCheckItem(position, !notesAdapter.isCheckedPosition(position))
    }

    /**
     * Every call resets the header's count to 0. An empty result reached outside the first entry
     * also resets the book's note sync key, but only when a cursor supplies a book id.
     */
    override fun toggleEmptyView(isEmpty: Boolean, isFirstInto: Boolean, showAnimation: Boolean) {
        super.toggleEmptyView(isEmpty, isFirstInto, showAnimation)
        mCatalogListView.visibility = if (isEmpty) View.GONE else View.VISIBLE
        mHeaderBar.noteCounts = 0
        if (isEmpty && !isFirstInto) {
            val bookId = readerCursor?.bookId
            if (bookId != null) {
                WRKotlinService.of(NoteService::class.java).resetBookNoteSyncKey(bookId)
            }
        }
    }

    init {
        // Built first so setAdapterCursor always has an observer to attach.
        this.dataObserver = Observer<List<Note>> {
            updateAdapterData()
        }
        this.mHeaderBar = NoteCatalogHeaderBar(context)
        mHeaderBar.setVisibility(View.GONE)
        // Needs a generated id because initListViewLayoutParams positions the list below the
        // header by that id.
        mHeaderBar.setId(android.view.View.generateViewId())
        // Stays false until the delayed runnable has attached the header, list and toolbar.
        isInited = false
        this.mCatalogListView = initListView()
        this.mCatalogAdapter = initAdapter()
        this.mDelayInitRunnable = Runnable run@{
            // observeOn the main thread makes the view work happen in a later main-thread pass
            // rather than inside the runnable call. Errors are only logged, which leaves isInited
            // false.
            Observable.just(null as Any?).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<Any?> {
                addView(mHeaderBar, RelativeLayout.LayoutParams(-1, resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.reader_catalog_header_height)).apply { addRule(10) })
                addView(mCatalogListView, initListViewLayoutParams())
                mCatalogListView.setAdapter(mCatalogAdapter)
                runDelay()
                isInited = true
            }, Action1<Throwable> { error ->
                WRLog.log(6, TAG, " init error, " + error.message)
            })
        }
        // The toolbar holds a single copy button with weight 1 that spans the full width.
        this.mNoteToolBar = object : _WRLinearLayout(context) {
            init {
                val backgroundColor = a.a(context, com.tencent.calvaza.aidl.R.color.config_color_white)
                setBackgroundColor(backgroundColor)
                onlyShowTopDivider(0, 0, getResources().getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.list_divider_height), a.a(context, R.color.config_color_reader_white_01))
                setOrientation(HORIZONTAL)
                setShadowElevation(context.getResources().getDimensionPixelSize(R.dimen.shadow_bottom_toolbar_size))
                setShadowAlpha(0.9f)
                // Gravity 17 is Gravity.CENTER, and unit 0 makes the text size a pixel value; the
                // copy button later overrides this color with black.
                val toolbarBtnStyle = { tv: TextView ->
                    tv.setTextSize(0, h.a(tv.getContext(), com.tencent.calvaza.eink.R.dimen.toolbar_item_text_size_small).toFloat())
                    tv.setTextColor(a.a(context, R.color.text_link_lighten))
                    tv.setGravity(17)
                }
                val ankoInternals = org.jetbrains.anko.j.a.a
                val context2 = ankoInternals.a(ankoInternals.a(this), 0)
                val copyButton = QMUIAlphaTextView(context2)
                toolbarBtnStyle(copyButton)
                copyButton.setText(context.getResources().getString(com.tencent.calvaza.eink.R.string.copy_to_clipboard))
                copyButton.setTextColor(a.a(context, com.tencent.calvaza.aidl.R.color.black))
                // Leaves edit mode right after copying, through both the header bar and the
                // listener, so the toolbar is hidden by whoever handles onExitEditMode.
                copyButton.setOnClickListener { _ ->
                    OsslogCollect.logReaderCatalog("Reader_Catalog_Note_Copy")
                    copyNotes()
                    mHeaderBar.setEditMode(false)
                    actionListener?.onExitEditMode()
                }
                ankoInternals.a(this, copyButton)
                copyButton.setLayoutParams(LinearLayout.LayoutParams(0, h.a(context, com.tencent.calvaza.eink.R.dimen.reader_catalog_tab_height)).apply {
                    weight = 1f
                })
                mToolbarCopyButton = copyButton
            }
        }
    }

    /**
     * The setter forwards the same listener to the header bar, so replacing it here also replaces
     * the header bar's listener.
     */
    var actionListener: NoteCatalog.ActionListener? = null
        set(actionListener) {
            field = actionListener
            mHeaderBar.setListener(actionListener)
        }
}
