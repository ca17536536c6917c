/*
 * Shows a book's notes in the reader catalog: a header bar on top, a coordinator layout holding a
 * foldable recycler list, and a bottom toolbar for edit mode. Once a cursor is set, its book-note
 * LiveData feeds mNoteObserver into updateNoteData. That method keeps only displayable notes and
 * chapter headers that still have notes under them, optionally narrows the list to bookmarks, and
 * hands the result to notesAdapter. Views are attached only when mDelayInitRunnable runs, which
 * sets isInited; until then notifyDataSetChanged is queued in mDelayToUI. Check state lives in
 * notesAdapter.checkedList, and updateCheckInfo mirrors it into the header bar and the copy
 * button.
 */
package com.tencent.calvaza.reader.container.catalog.note

import com.tencent.calvaza.note.fragment.BookNotesFragment
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetListItemModel
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.domain.ChapterIndex
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.noteservice.model.NoteService
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.catalog.BaseCatalog
import com.tencent.calvaza.reader.container.extra.BaseUIDataAdapter
import com.tencent.calvaza.reader.cursor.WRBookCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.font.FontSizeService
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.store.view.WRPagingLinearLayoutManager
import com.tencent.calvaza.ui.ContinuousBottomFoldLayout
import com.tencent.calvaza.ui.EmptyTopConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRCoordinatorLayout
import com.tencent.calvaza.ui.bottomsheet.cancelAbleActionSheet
import com.tencent.calvaza.ui.bottomsheet.dismissForEPaper
import com.tencent.calvaza.ui.bottomsheet.showForEPaper
import com.tencent.calvaza.ui.recyclerview.NoBlinkItemAnimator
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.isLargeDevice
import com.tencent.calvaza.util.isSmallDevice
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dimen
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class NoteCatalog(context: Context) : BaseCatalog(context), AnkoLogger {

    /**
     * Gets a generated id so the list can be placed BELOW it with a relative layout rule in the
     * delayed init.
     */
    private var mHeaderBarContainer: QMUILinearLayout = QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    private val foldLayout = ContinuousBottomFoldLayout(context)
    val notesAdapter = ReaderNotesSectionAdapter(context)

    /**
     * Starts at 17 but is overwritten by calculateFontSize in init and on every show.
     */
    private var fontSizeFollowReader = 17

    private var bookNoteData: BaseUIDataAdapter<Note, Note>? = null

    /**
     * Kept in a field so setAdapterCursor can remove this same instance before adding it again.
     */
    private val mNoteObserver = Observer<List<Note>> {
        updateNoteData(it)
    }

    var actionListener: ActionListener? = null
        private set

    /**
     * The property setter is private, so the listener is set here and also forwarded to the header
     * bar.
     */
    fun setActionListener(value: ActionListener?) {
        actionListener = value
        mHeaderBar.setListener(value)
    }
    /**
     * Read by the long-click handler, which offers no delete sheet in edit mode, and by runDelay
     * to set toolbar visibility.
     */
    var mIsInEditMode: Boolean = false
    private val coordinatorLayout: WRCoordinatorLayout = NoteCoordinatorLayout(context)
    private val layoutManager: LinearLayoutManager = WRPagingLinearLayoutManager(context)
    var mHeaderBar: NoteCatalogHeaderBar
    private var mNoteToolBar: _QMUILinearLayout

    init {

        foldLayout.stickySectionWrapView.onlyShowBottomDivider(0, 0,
                context.dimen(com.tencent.qbar.R.dimen.list_divider_height),
                ContextCompat.getColor(context, com.tencent.qbar.R.color.divider)
        )
        foldLayout.stickySectionWrapView.setBackgroundColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.white))
        foldLayout.recyclerView.itemAnimator = NoBlinkItemAnimator()
        foldLayout.recyclerView.clipToPadding = false
        // Adds 12dp of space below every list item.
        foldLayout.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.set(0, 0, 0, this@NoteCatalog.dip(12))
            }
        })
        foldLayout.recyclerView.layoutManager = layoutManager
        // scrolled-to items stay below the sticky section header while it is shown
        (layoutManager as WRPagingLinearLayoutManager).scrollOffset = { _, _, _ ->
            if (foldLayout.stickySectionWrapView.visibility == VISIBLE) {
                foldLayout.stickySectionWrapView.height
            } else {
                1
            }
        }
        mHeaderBar = NoteCatalogHeaderBar(context).apply {
            id = View.generateViewId()
            setPadding(0, this@NoteCatalog.dip(7), 0, this@NoteCatalog.dip(19))
        }
        // Stays false until the delayed runnable has attached the views; notifyDataSetChanged
        // checks it to decide whether to queue its work.
        isInited = false
        initListView()
        calculateFontSize()

        // Builds the view tree on the main thread: the header container aligned to the top, the
        // coordinator below it, and the fold layout as its bottom area with the adapter attached.
        // It then calls runDelay to add the toolbar and only afterwards marks the catalog
        // initialised. Errors are logged, not rethrown.
        mDelayInitRunnable = Runnable {
            Observable.just(null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        val headerLp = RelativeLayout.LayoutParams(matchParent, wrapContent).apply {
                            addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        }
                        mHeaderBarContainer.addView(mHeaderBar, RelativeLayout.LayoutParams(
                                matchParent, wrapContent))
                        addView(mHeaderBarContainer, headerLp)

                        val listViewLayoutParams = initListViewLayoutParams().apply {
                            addRule(RelativeLayout.BELOW, mHeaderBarContainer.id)
                        }
                        addView(coordinatorLayout, listViewLayoutParams)
                        coordinatorLayout.setTopAreaView(EmptyTopConstraintLayout(context), CoordinatorLayout.LayoutParams(matchParent, 0))
                        coordinatorLayout.setBottomAreaView(foldLayout, null)
                        foldLayout.recyclerView.adapter = notesAdapter
                        runDelay()
                        isInited = true
                    }, {
                        WRLog.log(Log.ERROR, loggerTag, " init error", it)
                    })
        }
        // Created now but added to the layout only in runDelay.
        mNoteToolBar = NoteToolBar(context, this)

        // Must come after the coordinator, toolbar and header container exist, because it sets
        // padding on all three.
        refreshHorPadding()
    }

    private fun calculateFontSize() {
        ReaderSQLiteStorage.sharedInstance()!!.setting.apply {
            // A stored level outside 0..11 falls back to level 0.
            val savedFontSizeLevel = if (fontSize in 0..11) fontSize else 0
            // The local value shadows the setting's fontSize. It is the reader size minus 3dp,
            // floored at 14: 50 − 9 gives 41, while 15 − 9 gives 14.
            var fontSize = (FontSizeService.getFontSizeInPx(savedFontSizeLevel, false) - context.dip(3)).coerceAtLeast(14)
            setFontSizeFollowReader(fontSize)
        }
    }

    internal var mToolbarCopyButton: TextView? = null

    internal var readerCursor: WRReaderCursor? = null

    private fun doCheckItem(position: Int, toCheck: Boolean) {
        notesAdapter.checkPosition(position, toCheck)
        updateCheckInfo()
    }

    // whether the chapter starting at index holds any displayable note before the next chapter
    private fun findAnyNoteInNextNotes(index: Int, data: List<Note>): Boolean {
        // Scans forward from the header; it returns false at the next header and true at the first
        // note the updateNoteData filter would keep. For [H1, H2, bookmark], H1 gives false and H2
        // gives true. A header at the end has an empty range and gives false.
        for (i in (index + 1)..(data.size - 1)) {
            val note = data[i]
            if (note.noteType == Note.Type.ChapterIndex) {
                return false
            } else if ((note is ReviewNote && note.type == 7)
                    || (note is ReviewNote && note.type == 1)
                    || (note is ReviewNote && note.type == 4) || note is Bookmark) {
                return true
            }
        }
        return false
    }

    /**
     * Same forward scan, but true only for a Bookmark whose type is not 1. The bookmark test runs
     * before the header test.
     */
    private fun findBookMarkInNextNotes(index: Int, data: List<Note>): Boolean {
        for (i in (index + 1)..(data.size - 1)) {
            if (data[i] is Bookmark && (data[i] as Bookmark).type != 1) {
                return true
            } else if (data[i].noteType == Note.Type.ChapterIndex) {
                return false
            }
        }
        return false
    }

    private fun initListView() {
        foldLayout.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val firstVisiblePos = layoutManager.findFirstVisibleItemPosition()
                // The list counts as at the top when nothing is visible, or when the first item's
                // top is not above the top padding.
                val isScrollToTop: Boolean = firstVisiblePos < 0 || firstVisiblePos == 0 &&
                        recyclerView.paddingTop - recyclerView.getChildAt(0).top <= 0
                // The divider under the header gets its height only after the list has scrolled;
                // at the top it is set to zero height.
                if (!isScrollToTop) {
                    mHeaderBarContainer.onlyShowBottomDivider(0, 0,
                            context.dimen(com.tencent.qbar.R.dimen.list_divider_height),
                            ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
                } else {
                    mHeaderBarContainer.onlyShowBottomDivider(0, 0, 0,
                            ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
                }
            }
        })
        // Outside edit mode, a long press on any non-header note opens a delete confirmation and
        // returns true to consume the press. Headers and edit mode return false.
        notesAdapter.onItemLongClick = onItemLongClick@{
            if (!mIsInEditMode && it !is ChapterIndex) {
                context.cancelAbleActionSheet()
                        .setTitle(context.getString(com.tencent.calvaza.eink.R.string.book_note_delete_confirm))
                        .addItem(QMUIBottomSheetListItemModel(context.getString(com.tencent.calvaza.eink.R.string.delete_with_space), ""))
                        .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                            KVLog.EInkLauncher.Reading_Toolbar_Note_Delete_Touch.report()
                            dialog.dismissForEPaper()
                            // Nothing is removed if there is no cursor or no note action.
                            readerCursor?.noteAction?.removeBookNote(it, NoteRemoveCallback(this, it))

                        }
                        .build()
                        .showForEPaper()
                return@onItemLongClick true
            }
            return@onItemLongClick false
        }
    }

    private fun setAdapterCursor(readerCursor: WRReaderCursor) {
        this.readerCursor = readerCursor
        notesAdapter.setCursor(readerCursor)
        // Removing first stops the same observer being registered twice when a cursor is set
        // again; observeForever is not tied to a lifecycle.
        readerCursor.noteAction?.getBookNote()?.removeObserver(mNoteObserver)
        readerCursor.noteAction?.getBookNote()?.observeForever(mNoteObserver)
    }

    private fun setFontSizeFollowReader(value: Int) {
        fontSizeFollowReader = value

        // Any error thrown by the adapter setter is swallowed; the field above is already updated.
        try {
            notesAdapter.fontSizeFollowReader = value
        } catch (ignored: Throwable) {
        }
    }

    private fun updateAdapterData() {
        // Reads the current notes once and runs them through the same filtering as observer
        // updates.
        readerCursor?.noteAction?.getBookNote()?.observeOnce { data -> updateNoteData(data) }
    }

    private fun updateCheckInfo() {
        val checkCount = notesAdapter.checkedList.size
        val noteCount = notesAdapter.checkableNotesCount
        mHeaderBar.updateCheckedInfo(checkCount, noteCount)
        // The copy button is enabled only while at least one note is checked.
        mToolbarCopyButton?.isEnabled = checkCount > 0
    }

    private fun updateNoteData(data: List<Note>) {
        val list: List<Note>
        if (data.isEmpty()) {
            toggleEmptyView(true, false, false)
            notesAdapter.setNotes(null, null)
            mHeaderBar.hideBookMarkContainer(true)
        } else {
            toggleEmptyView(false, false, false)
            // For [H1, R(type 1), H2, R(type 2), H3, Bookmark(type 1)] this keeps H1, R1, H3 and
            // the bookmark. H2 is dropped because nothing kept follows it before H3, and so is
            // R(type 2).
            list = data.filterIndexed { index, note ->
                note is Bookmark
                        || note is ReviewNote && (note.type == 7 || note.type == 1 || note.type == 4)
                        || (note.noteType == Note.Type.ChapterIndex && findAnyNoteInNextNotes(index, data))
            }
            // Reports the kept notes without headers; for the example above the count is 2.
            actionListener?.onCalcNoteCount(list.count { it.noteType != Note.Type.ChapterIndex })
            // Bookmarks of type 1 do not count here, so in the example the bookmark container is
            // hidden and the full list is shown.
            val globalBookMarkExist = list.filter { note -> note is Bookmark && note.type != 1 }.isNotEmpty()
            mHeaderBar.hideBookMarkContainer(!globalBookMarkExist)
            // Bookmark-only mode applies only when such a bookmark exists. Headers are checked
            // against list, the already filtered list, not data.
            val bookMarkList = if (globalBookMarkExist && mHeaderBar.onlyShowBookMark) {
                list.filterIndexed { index, note ->
                    (note is Bookmark && note.type != 1)
                            || note.noteType == Note.Type.ChapterIndex && findBookMarkInNextNotes(index, list)
                }
            } else {
                list
            }
            // Narrowing can leave nothing, for example when only headers remain, and then the
            // empty view is shown.
            if (bookMarkList.isEmpty()) {
                toggleEmptyView(true, false, false)
                notesAdapter.setNotes(null, null)
            } else {
                // The adapter receives both the shown list and the full filtered list.
                notesAdapter.setNotes(bookMarkList, list)
            }
        }
    }

    /**
     * Copies the checked notes to the clipboard, each run of them under its chapter's title (a
     * title is written once for the notes that follow it): [H1, a, b, H2, c] with a, b and c
     * checked copies H1, a, b, H2, c.
     */
    internal fun copyCheckedNotes() {
        // Returns silently when there is no cursor or no loaded note list.
        val cursor = readerCursor ?: return
        val bookNotes = cursor.noteAction?.getBookNote()?.value ?: return
        val checkList = notesAdapter.checkedList
        val copyNotes = mutableListOf<Note>()
        var chapterIndex: Note? = null
        var lastChapterIndex: Note? = null
        for (note in bookNotes) {
            if (note.noteType == Note.Type.ChapterIndex) {
                chapterIndex = note
            } else if (checkList.contains(note.getId())) {
                // lastChapterIndex ensures each header is added once, and only before its first
                // checked note.
                if (chapterIndex != null && chapterIndex != lastChapterIndex) {
                    copyNotes.add(chapterIndex)
                    lastChapterIndex = chapterIndex
                }
                copyNotes.add(note)
            }
        }
        if (copyNotes.isNotEmpty()) {
            // Success is ignored; only failures are logged.
            BookNotesFragment.copyNotes(context, copyNotes, cursor.book).subscribe({}, { error ->
                WRLog.log(Log.ERROR, loggerTag, "copy notes failed", error)
            })
        }
    }

    /** A deleted note is no longer among the checked ones. */
    internal fun onNoteRemoved(note: Note) {
        // remove returns true only when the id was checked, so the header counts update only then.
        if (notesAdapter.checkedList.remove(note.getId())) {
            updateCheckInfo()
        }
    }

    fun checkAll(toCheckAll: Boolean) {
        notesAdapter.checkAll(toCheckAll)
        updateCheckInfo()
    }

    override fun doScrollBottom() {
        foldLayout.recyclerView.scrollToPosition(notesAdapter.itemCount - 1)
    }

    override fun doScrollTop() {
        foldLayout.recyclerView.scrollToPosition(0)
    }

    override fun doSetCursor(cursor: WRBookCursor) {
        // The cursor must be a WRReaderCursor; any other type fails the cast.
        setAdapterCursor(cursor as WRReaderCursor)
    }

    val listView: View
        get() = foldLayout.recyclerView

    override fun initEmptyView() {
        super.initEmptyView()

    }

    override fun notifyDataSetChanged() {
        if (!isInited) {
            // Before init the refresh is stored under a fixed key and deferred until the views
            // exist.
            mDelayToUI.put("notifyDataSetChanged", Runnable { notesAdapter.notifyDataSetChanged() })
        } else {
            notesAdapter.notifyDataSetChanged()
        }
    }

    fun <T> LiveData<T>.observeOnce(block: (T) -> Unit) {
        observeForever(ObserveOnceObserver(this, block))
    }

    /**
     * Screen width may change with the configuration, so the margins are recomputed.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        refreshHorPadding()
    }

    fun refreshHorPadding() {
        // Outside small devices, or on the e-ink launcher, content is centred in 560dp on large
        // devices or 400dp otherwise. The margin is half the leftover width, at least 10dp: at
        // density 1 a 800px screen with 560 gives 120. Small devices elsewhere use 16dp.
        val horPadding = if (!isSmallDevice(resources) || ModuleContext.isEinkLauncher()) {
            val maxWidth = if (isLargeDevice(resources)) {
                dip(560)
            } else {
                dip(400)
            }
            val screenWidth: Int = QMUIDisplayHelper.getScreenWidth(context)
            val margin = (screenWidth - maxWidth).let { (it / 2).coerceAtLeast(dip(10)) }
            margin
        } else {
            dip(16)
        }
        coordinatorLayout.horizontalPadding = horPadding
        mNoteToolBar.horizontalPadding = horPadding
        mHeaderBarContainer.horizontalPadding = horPadding
    }

    override fun runDelay() {
        super.runDelay()
        // The toolbar is pinned to the bottom. Its visibility follows the current mode, since
        // setEditMode may have been called before this ran.
        val noteToolbarLp = RelativeLayout.LayoutParams(matchParent, wrapContent)
        noteToolbarLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        addView(mNoteToolBar, noteToolbarLp)
        mNoteToolBar.visibility = if (mIsInEditMode) View.VISIBLE else View.GONE
    }

    fun setEditMode(edit: Boolean) {
        mIsInEditMode = edit
        mNoteToolBar.visibility = if (edit) View.VISIBLE else View.GONE
        notesAdapter.setEditMode(edit)
        // In edit mode the list gets bottom padding equal to reader_catalog_tab_height;
        // clipToPadding is off, so rows still draw inside that padding.
        val paddingBottom = if (edit) {
            resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.reader_catalog_tab_height)
        } else {
            0
        }
        QMUIViewHelper.setPaddingBottom(foldLayout.recyclerView, paddingBottom)
    }


    override fun setSelection() {
        // Only puts the empty view, if there is one, into its loading state.
        mCatalogEmptyView?.setLoadingStart(true)
    }

    override fun show() {
        // Recomputes the font size so a change in the reader setting is picked up each time the
        // catalog is shown.
        calculateFontSize()
    }

    fun showOnlyBookMark(show: Boolean) {
        // The show flag is not read here. updateNoteData takes the mode from
        // mHeaderBar.onlyShowBookMark, so the header bar must hold the new state first.
        updateAdapterData()

    }

    fun toggleCheckItem(position: Int) {
        doCheckItem(position, !notesAdapter.isCheckedPosition(position))
    }

    override fun toggleEmptyView(isEmpty: Boolean, isLoading: Boolean, isError: Boolean) {
        super.toggleEmptyView(isEmpty, isLoading, isError)
        // The header count is reset on every call, whatever the flags.
        mHeaderBar.noteCounts = 0
        // A confirmed empty state, not loading, resets the book's note sync key through
        // NoteService when the cursor has a book id.
        if (isEmpty && !isLoading) {
            readerCursor?.bookId?.let {
                WRKotlinService.of(NoteService::class.java).resetBookNoteSyncKey(it)
            }

        }
    }

    interface ActionListener : NoteCatalogHeaderBar.Listener {
        /**
         * Receives the count of kept notes, excluding chapter headers.
         */
        fun onCalcNoteCount(noteCount: Int)

        fun onExitEditMode()
    }
}
