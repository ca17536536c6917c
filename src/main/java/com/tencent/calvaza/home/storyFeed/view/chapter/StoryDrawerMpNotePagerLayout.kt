/*
 * Shows an article's notes in a drawer page, with a header bar on top, a list below it and an
 * empty view that is created the first time it is needed. Data comes from the view model. When
 * review info arrives without error, the book is stored and notes load if the list is empty. Each
 * successful note result replaces mNotes and is pushed to the adapter through updateAdapterData.
 * An update event forces a reload. A tap routes the note to the callback and hides the drawer. A
 * long press confirms deletion and then removes the note both locally and in the view model. The
 * header's bookmark-only switch re-filters mNotes with no reload.
 */
package com.tencent.calvaza.home.storyFeed.view.chapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.domain.ChapterIndex
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.NoteUtils
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.catalog.note.NoteCatalogHeaderBar
import com.tencent.calvaza.review.mp.fragment.MpNoteAdapter
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.dialog.showForEPaper
import com.tencent.calvaza.ui.emptyView.EmptyView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.wrapContent

class StoryDrawerMpNotePagerLayout(
    context: Context,
    vm: StoryDetailViewModel
) : StoryDrawerPagerLayout(context, vm), NoteCatalogHeaderBar.Listener {

    /**
     * Stays null until toggleEmptyView first needs it and builds it through initEmptyView.
     */
    private var mCatalogEmptyView: EmptyView? = null

    private val notesAdapter by lazy { MpNoteAdapter() }

    /**
     * Holds the full unfiltered list that updateAdapterData reads. A successful load replaces its
     * contents, and a confirmed delete edits it in place.
     */
    var mNotes: MutableList<Note> = mutableListOf()

    var mBook: Book? = null

    /**
     * Must be built before the list, because the list's top constraint reads this view's id.
     */
    private val mHeaderBar: NoteCatalogHeaderBar

    var mCatalogRecyclerView: WRRecyclerView


    init {
        mHeaderBar = NoteCatalogHeaderBar(context).apply {
            this.visibility = View.VISIBLE
            // A generated id lets the list constrain its top to this bar's bottom.
            id = View.generateViewId()
            setListener(this@StoryDrawerMpNotePagerLayout)
        }
        addView(mHeaderBar, LayoutParams(0, wrapContent).apply {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        })

        // Runs after the header bar is added, since createRecyclerView reads mHeaderBar.id.
        mCatalogRecyclerView = createRecyclerView()
        // Starts in the empty, loading state until note data arrives.
        toggleEmptyView(true, true)
        // Observers use this page's own lifecycle, so LiveData delivers to them only while the
        // page is at least STARTED, meaning after setCurrent(true).
        vm.reviewLiveData.observe(this) { reviewInfo ->
            if (reviewInfo != null && !reviewInfo.isError) {
                mBook = reviewInfo.reviewWithExtra?.book
                // Loads only when nothing is listed yet, so later review updates do not reload the
                // notes.
                if (notesAdapter.itemCount == 0) {
                    vm.loadMpNotes()
                }
            }
        }
        vm.mpNoteData.observe(this) { d ->
            d ?: return@observe
            // On error the current notes stay. The empty view appears only if mNotes holds no
            // notes, and then without the loading state.
            if (d.isError) {
                toggleEmptyView(NoteUtils.isNoteListEmpty(mNotes), false)
            } else {
                mNotes.clear()
                // Null data leaves the list cleared, so updateAdapterData shows the empty view.
                d.data?.let { mNotes.addAll(it) }
                updateAdapterData()
            }
        }
        // The event's content is ignored, and every event reloads the whole list.
        vm.mpNoteUpdateEventLiveData.observe(this) { event ->
            vm.loadMpNotes()
        }

    }

    private fun createRecyclerView(): WRRecyclerView {
        val recyclerView = WRRecyclerView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            setNeedsShowScrollBar()
            layoutManager = MatchParentLinearLayoutManager(context)
        }
        AnkoInternals.addView(this, recyclerView)
        // Fills the space between the header bar's bottom and the parent's bottom, across the full
        // width.
        recyclerView.layoutParams = ConstraintLayout.LayoutParams(ConstraintSet.MATCH_CONSTRAINT, ConstraintSet.MATCH_CONSTRAINT).apply {
            alignParentHor()
            topToBottom = mHeaderBar.id
            bottomToBottom = constraintParentId
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // The bar's bottom divider has the list-divider height only while the list can
                // still scroll up, that is, when it is not at the top. Otherwise the height is 0.
                mHeaderBar.onlyShowBottomDivider(0, 0, if (rv.canScrollVertically(-1)) {
                    context.dimen(com.tencent.qbar.R.dimen.list_divider_height)
                } else 0, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator_for_bar))
            }
        })
        notesAdapter.onItemClick = r@{ note, _ ->
            if (note is ChapterIndex) {
                // chapter headers are not clickable
            } else {
                when {
                    note is ReviewNote -> {
                        when {
                            // A ReviewNote of type 4 or with a null or empty range opens review
                            // detail. Type 7 opens the note without the review popup, and any
                            // other type opens it with the popup.
                            note.type == 4 || note.range.isNullOrEmpty() -> {
                                callback?.goReviewDetail(note)
                            }
                            note.type == 7 -> {
                                callback?.onNoteItemClick(note, false)
                            }
                            else -> {
                                callback?.onNoteItemClick(note, true)
                            }
                        }
                    }
                    note is BookMarkNote -> {
                        KVLog.EInkLauncher.Mp_Reading_Toolbar_Note_Cell_Touch.report()
                        callback?.onNoteItemClick(note, false)
                    }
                }
                // Runs after every tap on an item that is not a chapter header, including note
                // kinds that matched no branch above.
                callback?.hide()
            }
        }

        // Returns false for null items or chapter headers, so the press is not consumed. Otherwise
        // it shows a confirm dialog and returns true.
        notesAdapter.onItemLongClick = r@{ d, i ->
            if (d == null || d is ChapterIndex) {
                return@r false
            }
            var msg = "确认删除该笔记吗？"
                var dialog = QMUIDialog.MessageDialogBuilder(context)
                    .setTitle(com.tencent.calvaza.eink.R.string.remind)
                    .setMessage(msg)
                    .addAction(com.tencent.calvaza.qr.R.string.cancel) { dialog1, index ->
                        dialog1.dismiss()
                    }
                    .addAction(com.tencent.calvaza.qr.R.string.sure) { dialog2, index ->
                        KVLog.EInkLauncher.Mp_Reading_Toolbar_Note_Delete_Touch.report()
                        val report = BusLog.MpReading.noteUnderlineRemove
                        report.toolbarReport("article_id:" + callback?.reviewId + "&review_id:" + d.mpReviewId)
                        // The local list is updated before the view model, so the refresh below
                        // already reflects the removal. If NoteUtils then reports the list empty,
                        // the remaining entries are cleared and the empty view is shown.
                        mNotes.remove(d)
                        vm.removeNote(d)
                        if (NoteUtils.isNoteListEmpty(mNotes)) {
                            mNotes.clear()
                            toggleEmptyView(true, false)
                        }
                        updateAdapterData()
                        dialog2.dismiss()
                    }.create()

            dialog.showForEPaper()
            true
        }
        recyclerView.adapter = notesAdapter
        return recyclerView
    }

    /**
     * Scans forward from index + 1. It returns true at the first Bookmark whose type is not 1, and
     * false if a ChapterIndex note or the end comes first. For example, with [Ch, Note,
     * Bookmark(type 2), Ch], index 0 gives true and index 3 gives false.
     */
    private fun findBookMarkInNextNotes(
        index: Int,
        data: List<Note>
    ): Boolean {
        ((index + 1) until data.size).forEach { i ->
            val note = data[i]
            if (note is Bookmark && note.type != 1) {
                return true
            }
            if (note.noteType == Note.Type.ChapterIndex) {
                return false
            }
        }
        return false
    }


    private fun updateAdapterData() {
        val notes = mNotes
        if (NoteUtils.isNoteListEmpty(notes)) {
            toggleEmptyView(true, false)
        } else {
            toggleEmptyView(false, false)
            // The count shown leaves out chapter headers.
            mHeaderBar.noteCounts = notes.count {
                it.noteType != Note.Type.ChapterIndex
            }
            var bookMarkList = notes.filter {
                (it is Bookmark && it.type != 1)
            }
            val haveBookMartNotes = bookMarkList.isNotEmpty()
            // The bookmark-only switch is hidden when there are no Bookmark entries whose type is
            // not 1.
            mHeaderBar.hideBookMarkContainer(!haveBookMartNotes)
            // Filters only when such bookmarks exist and the switch is on. The result keeps those
            // bookmarks plus each chapter header that has one before the next header. For example,
            // [ChA, Note1, ChB, BM(type 0)] becomes [ChB, BM].
            val finalList: List<Note> = if (haveBookMartNotes && mHeaderBar.onlyShowBookMark) {
                notes.mapIndexedNotNull { index, note ->
                    if (note is Bookmark && note.type != 1) {
                        note
                    } else if (note.noteType == Note.Type.ChapterIndex && findBookMarkInNextNotes(index, notes)) {
                        note
                    } else {
                        null
                    }
                }
            } else {
                // In the unfiltered case mNotes itself is passed to the adapter.
                notes
            }
            notesAdapter.setNotes(finalList)
        }
    }

    fun initEmptyView() = with(context) {
        val emptyView = EmptyView(this)
        mCatalogEmptyView = emptyView
        // Added full-size over the whole layout. toggleEmptyView controls its visibility.
        addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        emptyView.setTitleLineSpacing(dip(4))
    }

    override fun onClickCancel() {
        // Re-enables pager swiping when the header bar reports a cancel.
        callback?.toggleViewPagerSwipe(true)
    }

    override fun onResume(isSwitch: Boolean) {
        super.onResume(isSwitch)
        // When the page becomes current with nothing listed, it loads again, which covers an
        // earlier failed or skipped load.
        if (notesAdapter.itemCount == 0) {
            vm.loadMpNotes()
        }
    }

    override fun onShowOnlyBookMark(show: Boolean) {
        // Rebuilds from mNotes, so toggling needs no reload.
        updateAdapterData()
    }

    override fun onCheckAllClick(isCheckedAll: Boolean) {

    }
    fun toggleEmptyView(
        isEmpty: Boolean,
        isLoading: Boolean
    ) {
        // The empty branch also resets the header count to 0 and hides the bookmark switch. The
        // spinner and loading state are shown only when isLoading is true.
        if (isEmpty) {
            mCatalogRecyclerView.visibility = View.GONE
            if (mCatalogEmptyView == null) {
                initEmptyView()
            }
            mCatalogEmptyView?.show("你可以在这里记录\n关于这篇文章的划线", "")
            if (isLoading) {
                mCatalogEmptyView?.show(true)
            }
            mCatalogEmptyView?.setLoadingShowing(isLoading, false)
            mCatalogEmptyView?.setLoadingStart(isLoading, false)

            mHeaderBar.noteCounts = 0
            mHeaderBar.hideBookMarkContainer(true)
        } else {
            mCatalogRecyclerView.visibility = View.VISIBLE
            // The empty view may still be null here if no empty state has been shown yet.
            mCatalogEmptyView?.visibility = View.GONE
        }
    }



}
