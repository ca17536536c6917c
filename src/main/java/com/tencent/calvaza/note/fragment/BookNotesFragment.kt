/*
 * Shows a book's notes, bookmarks and reviews grouped under ChapterIndex headers, in a list topped
 * by a header card, and lets the user select notes to copy to the clipboard or delete. Notes come
 * from NoteService through NotesSubscriber, which stores the raw list in mBookNotes before
 * mRenderListener pushes it into the adapter and the header count. Edit mode starts from a long
 * press on a note or from the export button. It swaps the top bar buttons, shows a bottom toolbar
 * that is inflated on first use, and makes taps toggle selection. Copy and delete both walk
 * mBookNotes in order, match notes against the adapter's checked ids, and rebuild chapter headers
 * around the notes they keep.
 */
package com.tencent.calvaza.note.fragment

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.clipboardutil.ClipBoardUtil
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailMpFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.note.format.BookNotesFormat
import com.tencent.calvaza.note.view.BookNotesAdapter
import com.tencent.calvaza.note.view.BookNotesHeaderInfoView
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.domain.ChapterIndex
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.noteservice.model.NoteService
import com.tencent.calvaza.renderkit.RenderListener
import com.tencent.calvaza.ui.renderkit.RenderSubscriber
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import moai.rx.ObservableResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.base.ObservableListView
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.util.WRLog
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedList
import rx.Observable

class BookNotesFragment(private val mBookId: String): CalvaZaFragment(){
    /**
     * Bound lazily from the root view, so it must not be touched before WRKotlinKnife.bind runs in
     * onCreateView.
     */
    private val mNotesListView: ObservableListView by bindView(R.id.notes_list_view)

    private val mNotesAdapter:BookNotesAdapter by lazy{ BookNotesAdapter() }
    private var mBaseView: ViewGroup? = null
    /**
     * Created on first access with the fragment's context, so it must first be read while the
     * fragment is attached. It also serves as the list header, whose scroll position drives the
     * title alpha.
     */
    private val mNotesInfoView: BookNotesHeaderInfoView by lazy { BookNotesHeaderInfoView(context) }

    private val mEmptyView: EmptyView by bindView(R.id.notes_emptyView)
    private val mTopBar: TopBar by bindView(R.id.topbar)
    private var mTopBarBackButton: WRImageButton? = null
    private var mTopBarCloseEditButton: Button? = null
    private var mTopBarCheckAllButton: Button? = null

    private var mToolBar: View? = null
    private var mToolBarDelete:TextView? = null
    private var mToolBarCopy: TextView? = null

    private var mTopBarExportButton:View? = null
    /**
     * Tracks whether every checkable note is selected, so the check-all button knows which way to
     * toggle. updateCheckInfo recomputes it after each selection change.
     */
    private var mIsAllChecked = false
    private var mIsInEditMode = false

    /**
     * The full ordered list as received, ChapterIndex headers included. NotesSubscriber sets it,
     * and deleteNotes replaces it with the surviving notes.
     */
    private var mBookNotes: List<Note>? = null
    /**
     * Stays null until the local book lookup in onCreateView returns. Until then, copies leave out
     * chapter headers and the title falls back to the no-book string.
     */
    private var mBook: Book? = null

    private val mRenderListener = object : RenderListener<List<Note>> {
        override fun cancelLoading() {
            // Hides the empty or loading view only when rows exist, so an empty result keeps the
            // placeholder visible.
            if (mNotesAdapter.count > 0) {
                mEmptyView.hide()
            }
        }

        override fun hideEmptyView() {
            mEmptyView.hide()
        }

        override fun isLoading(): Boolean{
            return mEmptyView.isLoading()
        }

        override fun renderEmptyView() {
            mEmptyView.show(resources.getString(R.string.book_note_empty_prompt), null)
            WRLog.log(Log.INFO, TAG, "renderEmptyView, mBookNotes:" + mBookNotes)
            // Clears stale rows only if a non-empty list is still held. The sync key for this book
            // is reset afterwards, whether or not rows were cleared.
            if (mBookNotes?.isEmpty() == false) {
                mBookNotes = null
                mNotesAdapter.setData(null)
            }
            WRKotlinService.of(NoteService::class.java).resetBookNoteSyncKey(mBookId)
        }

        override fun renderErrorView(e: Throwable) {
            val text = if (NetworkUtil.isNetworkConnected())
                resources.getString(com.tencent.weread.qr.R.string.load_error)
            else
                resources.getString(com.tencent.weread.qr.R.string.network_invalid)
            // The retry action only switches the empty view back into its loading state.
            mEmptyView.show(false, text, null, resources.getString(com.tencent.weread.qr.R.string.tryagain)) { _ -> mEmptyView.show(true) }
        }

        override fun showLoading() {
            mEmptyView.show(true)
        }

        override fun render(data: List<Note>) {
            // The elvis binds tighter than the comparison, so this reads (size ?: 0) > 0. An empty
            // list therefore leaves the adapter and the subtitle untouched.
            if (data?.size?: 0 > 0) {
                mNotesAdapter.setData(data)

                // Counts only real notes and skips chapter headers. For example, [Chapter, note,
                // note, Chapter, note] gives 3, which becomes the header count and the subtitle.
                var index = 0
                data?.filter { it !is ChapterIndex }?.forEach {_ ->
                    index++
                }

                mNotesInfoView.count = index
                mTopBar.setSubTitle(String.format(context.getString(R.string.book_note_info_interactions), index))
            }
        }

    }

    private fun checkAll(toCheckAll: Boolean) {
        mNotesAdapter.checkAll(toCheckAll)
        updateCheckInfo()
    }


    /**
     * Builds the list to copy in display order and adds each chapter header once, just before the
     * first kept note under it. When isAll is false, only notes whose ids are in the adapter's
     * checked list are kept.
     */
    private fun copyNotes(isAll: Boolean) {
        if (mBookNotes == null) {
            return
        }
        val checkedList = mNotesAdapter.checkedList
        val finalNotes = LinkedList<Note>()

        var preChapter: ChapterIndex? = null
        var addedChapter: ChapterIndex? = null
        for (note in mBookNotes!!) {
            if (note is ChapterIndex) {
                // preChapter is only set when a book is loaded, so without a book no chapter
                // headers reach the copy.
                if (mBook != null) {
                    preChapter = note
                }
                continue
            }

            if (!isAll && !checkedList.contains(note.getId())) {
                continue
            }
            // Reference comparison makes sure each header is added once. For example, [C1, a, b,
            // C2, c] with a and c checked gives [C1, a, C2, c], and C1 is not repeated before b.
            if (preChapter !== addedChapter && preChapter != null) {
                finalNotes.add(preChapter)
                addedChapter = preChapter
            }
            finalNotes.add(note)
        }
        // The returned Observable is subscribed with no scheduler, so formatting and the clipboard
        // write run on the calling thread.
        copyNotes(context, finalNotes, mBook).subscribe()
        setEditMode(false)
    }


	/**
	 * Removes the notes locally first, so the list updates at once. It then deletes them remotely
	 * and reloads from the database. rmIds are the note ids; bookMarks and reviews are the same
	 * notes split by type by showItemDeleteDialog.
	 */
	private fun deleteNotes(bookMarks: List<Bookmark>, reviews: List<ReviewWithExtra>, rmIds: Set<Int>) {
        if (mBookNotes == null) {
            return
        }

        var preChapterIndex: ChapterIndex? = null

        val remainNotes = ArrayList<Note>()
        for (note in mBookNotes!!) {
            // A header is held back and added only when a surviving note follows it, so chapters
            // left empty vanish. For example, [C1, a, b, C2, c] with c removed leaves [C1, a, b].
            if (note is ChapterIndex) {
                preChapterIndex = note
                continue
            }

            if (!rmIds.contains(note.getId())) {
                if (preChapterIndex != null) {
                    remainNotes.add(preChapterIndex)
                    preChapterIndex = null
                }
                remainNotes.add(note)
            }
        }
        mBookNotes = remainNotes
        mNotesAdapter.setData(remainNotes)

        // Bookmark removal and review deletions run together on the background scheduler. Review
        // failures are logged and turned into false, so that stream still completes. The reload
        // with refreshDB runs only after the merged streams complete.
        Observable.merge(
                WRKotlinService.of(NoteService::class.java).removeBookmarks(bookMarks),
                Observable.from(reviews)
                        .flatMap { reviewWithExtra -> WRKotlinService.of(SingleReviewService::class.java).deleteReviewObservable(reviewWithExtra) }
                        .onErrorReturn { throwable ->
                            WRLog.log(Log.ERROR, TAG, "Error on delete review:" + throwable)
                            false
                        })
            .subscribeOn(WRSchedulers.background())
                .doOnCompleted {
                    bindObservable(
							WRKotlinService.of(NoteService::class.java).getBookNotes(mBookId).refreshDB(),
                            NotesSubscriber(mRenderListener))
                }.subscribe()

        setEditMode(false)
    }

    private fun doCheckItem(position: Int, toCheck: Boolean) {
        mNotesAdapter.checkPosition(position, toCheck)
        updateCheckInfo()
    }

    private fun gotoBookChapter(note: BookMarkNote) {
        // Notes that reference an article open the article detail with the note as its scroll
        // range. All other notes open the reader at the note's chapter and range with a slide
        // transition.
        if (note.refMpInfo != null) {
            val mpReviewId = note.refMpReviewId
            val data = MPReviewDetailConstructorData(mpReviewId).apply {
                mpScrollRangeNote = note
            }
            startFragment(StoryDetailMpFragment(data))
        } else {
            val bookId = note.bookId
            val chapterUid = note.chapterUid
            val range = note.range
            startActivity(ReaderFragmentActivity.createIntentForReadBook(activity,
                            bookId, chapterUid, range))
            activity?.overridePendingTransition(com.tencent.qbar.R.anim.slide_in_right, com.tencent.qbar.R.anim.slide_out_left)
        }
    }

    private fun gotoBookDetailFragment() {
        val from = BookDetailFrom.BookNote
        BookEntrance.gotoBookDetailFragment(this, mBook,
                BookDetailEntranceData(from))
    }

    private fun gotoReviewDetail(review: ReviewNote) {
        startFragment(ReviewFragmentEntrance.getReviewRichDetailFragment(ReviewDetailConstructorData(review)))
    }

    private fun initToolBar() {
        // Inflated into the root view on the first entry into edit mode and kept afterwards. Later
        // calls only toggle its visibility.
        mToolBar = LayoutInflater.from(activity).inflate(R.layout.book_notes_toolbar_layout, mBaseView, false)
        mBaseView?.addView(mToolBar)
        mToolBar?.visibility = View.GONE
        mToolBarDelete = mToolBar?.findViewById(R.id.book_notes_toolbar_delete)
        mToolBarCopy = mToolBar?.findViewById(R.id.book_notes_toolbar_copy)
        mToolBarDelete?.setOnClickListener { showItemDeleteDialog() }
        mToolBarCopy?.setOnClickListener { copyNotes(false) }
    }

    private fun initTopBar() {
        mTopBarBackButton = mTopBar.addLeftBackImageButton()
        mTopBarCloseEditButton = mTopBar.addRightTextButton(R.string.cancel_without_space, com.tencent.weread.qr.R.id.topbar_left_cancel)
        mTopBarCloseEditButton?.visibility = View.GONE
        mTopBar.setTitle("")
        mTopBarCheckAllButton = mTopBar.addLeftTextButton(R.string.select_all_btn, com.tencent.weread.qr.R.id.topbar_select_all_button)
        mTopBarCheckAllButton?.visibility = View.GONE
        mTopBarExportButton = mTopBar.addRightImageButton(R.drawable.icon_topbar_share, com.tencent.weread.qr.R.id.topbar_export_button)
        // Runs before any book is loaded, so the title starts as the no-book string until the book
        // lookup overwrites it.
        setEditMode(false)
        mTopBarCheckAllButton?.setOnClickListener { checkAll(!mIsAllChecked) }
        mTopBarExportButton?.setOnClickListener {
            // Export enters edit mode without the delete button and preselects every note, so the
            // user can deselect notes before copying.
            setEditMode(true, false)
            checkAll(true)
        }
        mTopBarBackButton?.setOnClickListener { popBackStack() }
        mTopBarCloseEditButton?.setOnClickListener { setEditMode(false) }
        mTopBar.setOnClickListener { mNotesListView.smoothScrollToPosition(0) }
    }

    /**
     * canDelete controls only the toolbar's delete entry. Long press passes true, export passes
     * false. Leaving edit mode rebuilds the title from mBook, replacing the checked-count title.
     */
    private fun setEditMode(edit: Boolean, canDelete: Boolean = true) {
        if (edit) {
            if (mToolBar == null) {
                initToolBar()
            }
            mTopBarBackButton?.visibility = View.GONE
            mTopBarCloseEditButton?.visibility = View.VISIBLE
            mTopBarCheckAllButton?.visibility = View.VISIBLE
            mTopBarExportButton?.visibility = View.GONE
            mToolBar?.visibility = View.VISIBLE
            mToolBarDelete?.visibility = if (canDelete) View.VISIBLE else View.GONE
            // Bottom padding equal to the toolbar height keeps the last rows from being hidden
            // behind the toolbar. Leaving edit mode resets it to 0.
            mNotesListView.setPadding(mNotesListView.paddingLeft, mNotesListView.paddingTop, mNotesListView.paddingRight,
                            resources.getDimensionPixelSize(R.dimen.toolbar_height_higher))
            mIsInEditMode = true
            mNotesAdapter.setEditMode(true)
            updateCheckInfo()
        } else {
            mTopBarCloseEditButton?.visibility = View.GONE
            mTopBarCheckAllButton?.visibility = View.GONE
            mTopBarExportButton?.visibility = View.VISIBLE
            mTopBarBackButton?.visibility = View.VISIBLE
            val title: String
            if (mBook != null) {
                val res = resources.getString(R.string.common_book_title)
                title = String.format(res, mBook?.title)
            } else {
                title = resources.getString(R.string.book_note_title_without_book)
            }
            mTopBar.setTitle(title)
            mToolBar?.visibility = View.GONE
            mNotesListView.setPadding(mNotesListView.paddingLeft, mNotesListView.paddingTop, mNotesListView.paddingRight,
                    0)
            mIsInEditMode = false
            mNotesAdapter.setEditMode(false)
        }
    }

    private fun showCheckedItemCount(checkedCount: Int) {
        if (checkedCount > 0) {
            val countFormat = resources.getString(R.string.book_note_checked_count)
            mTopBar.setTitle(String.format(countFormat, checkedCount.toString()))
        } else {
            mTopBar.setTitle(R.string.book_note_checked_zero)
        }
    }

    private fun showItemDeleteDialog() {
        val bookmarks = LinkedList<Bookmark>()
        val reviews = LinkedList<ReviewWithExtra>()
        // The selection is copied when the dialog opens, so the ids deleted on confirm are the
        // ones that were checked at that moment.
        val rmIds: Set<Int> = HashSet(mNotesAdapter.checkedList)
        if (mBookNotes != null) {
            for (note in mBookNotes!!) {
                if (!rmIds.contains(note.getId())) {
                    continue
                }
                if (note is BookMarkNote) {
                    bookmarks.add(note)
                } else if (note is ReviewNote) {
                    reviews.add(note)
                }
            }
            // The dialog appears only if the checked ids match at least one bookmark or review.
            // Checked ids that match neither type do nothing.
            if (bookmarks.size > 0 || reviews.size > 0) {
                QMUIDialog.MessageDialogBuilder(activity)
                        .setTitle(R.string.remind)
                        .setMessage(R.string.book_note_delete_confirm)
                        .addAction(com.tencent.weread.qr.R.string.cancel) { dialog, index -> dialog.dismiss() }
                        .addAction(com.tencent.weread.qr.R.string.sure) { dialog, index ->
                            deleteNotes(bookmarks, reviews, rmIds)
                            dialog.dismiss()
                        }
                        .show()
            }
        }
    }

    private fun toggleCheckItem(position: Int) {
        doCheckItem(position, !mNotesAdapter.isCheckedPosition(position))
    }

    private fun updateCheckInfo() {
        val checkedCount = mNotesAdapter.checkedList.size
        showCheckedItemCount(checkedCount)
        val maxCount = mNotesAdapter.checkableNotesCount
        // With no checkable notes, 0 equals 0 and the button shows the cancel-all label. Any
        // partial selection shows select-all.
        if (checkedCount == maxCount) {
            mIsAllChecked = true
            mTopBarCheckAllButton?.setText(R.string.cancle_select_all_btn)
        } else {
            mIsAllChecked = false
            mTopBarCheckAllButton?.setText(R.string.select_all_btn)
        }
        // Copy and delete both need at least one checked note.
        mToolBarDelete?.isEnabled = checkedCount > 0
        mToolBarCopy?.isEnabled = checkedCount > 0
    }

    override fun initDataSource() {
        // Uses fetch for the first load, while deleteNotes reloads with refreshDB. Both go through
        // a NotesSubscriber that feeds mRenderListener.
        bindObservable(WRKotlinService.of(NoteService::class.java).getBookNotes(mBookId).fetch(), NotesSubscriber(mRenderListener))
    }

    override fun onBackPressed() {
        // Back first leaves edit mode. Only a second press pops the fragment.
        if (mIsInEditMode) {
            setEditMode(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateView(): View {
        val rootView = LayoutInflater.from(activity).inflate(R.layout.book_notes_fragment, null) as ViewGroup
        mBaseView = rootView
        WRKotlinKnife.bind(this, rootView)
        initTopBar()

        // The header opens the book detail only when there is a book id to look up.
        if (!mBookId.isNullOrEmpty()) {
            mNotesInfoView.setOnClickListener {
                gotoBookDetailFragment()
            }
        }
        mNotesListView.addHeaderView(mNotesInfoView)
        mNotesListView.setAdapter(mNotesAdapter)
        mNotesListView.setOnScrollListener(object:AbsListView.OnScrollListener{
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                val scrollY = mNotesListView.contentViewScrollY
                mTopBar.computeAndSetDividerAlpha(scrollY)

                if (mIsInEditMode) {
                    mTopBar.alphaTitleView(1F)
                } else {
                    // At the very top the title is fully hidden. Further down it fades in as the
                    // header card scrolls away, and once the header is gone it is fully shown.
                    if (!ViewCompat.canScrollVertically(view, -1)) {
                        mTopBar.alphaTitleView(0F)
                    } else {
                        view.getChildAt(0)?.apply {
                            if (this == mNotesInfoView) {
                                var alpha: Float
                                // alpha = (-top - h/2) / (h/2), clamped to 0..1. For example, with
                                // h = 200: top = -100 gives 0, top = -150 gives 0.5, and top =
                                // -200 gives 1. The title fades in over the second half of the
                                // header.
                                val top = -this.top
                                val y = this.getHeight() / 2.0f
                                alpha = top - y
                                alpha /= this.getHeight() - y
                                alpha = Math.max(0.0f, Math.min(alpha, 1.0f))
                                mTopBar.alphaTitleView(alpha)
                            } else {
                                mTopBar.alphaTitleView(1F)
                            }
                        }?: run {
                            mTopBar.alphaTitleView(0F)
                        }
                    }
                }
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }
        })
        mNotesListView.setOnItemClickListener { _, _, position, _ ->
            var tmpPosition = position
            // List positions include header views. Subtracting them gives the adapter index, and a
            // tap on the header card (negative index) is ignored.
            tmpPosition -= mNotesListView.headerViewsCount
            if (tmpPosition < 0) {
                return@setOnItemClickListener
            }
            val item = mNotesAdapter.getItem(tmpPosition)
            // In edit mode, taps toggle selection and chapter headers cannot be selected. Outside
            // edit mode, taps open the review detail or jump to the bookmark.
            if (mIsInEditMode) {
                if (item is ChapterIndex) {
                    return@setOnItemClickListener
                }
                toggleCheckItem(tmpPosition)
                return@setOnItemClickListener
            }
            if (item is ReviewNote) {
                gotoReviewDetail(item as ReviewNote)
            } else if (item is BookMarkNote) {
                gotoBookChapter(item as BookMarkNote)
            }
        }
        mNotesListView.setOnItemLongClickListener { _,_,
                                                    position, id ->
            if (position < mNotesListView.headerViewsCount) {
                return@setOnItemLongClickListener false
            }

            val tmpPos = position - mNotesListView.headerViewsCount
            val item = mNotesAdapter.getItem(tmpPos)
            // Returning false for headers, chapter rows, or when already in edit mode leaves the
            // event unconsumed. Otherwise edit mode starts with delete enabled and the pressed
            // note checked.
            if (item is ChapterIndex || mIsInEditMode) {
                return@setOnItemLongClickListener false
            }

            setEditMode(true, true)
            doCheckItem(tmpPos, true)
            true
        }

        // Starts in the loading state until the note subscription renders or reports an error.
        mEmptyView.show(true)

        if (!mBookId.isNullOrEmpty()) {
            bindObservable(WRKotlinService.of(BookService::class.java).getLocalBookInfo(mBookId)
            ) { book ->
                mBook = book
                mNotesInfoView.render(book)
                mTopBar.setTitle(String.format(resources.getString(R.string.common_book_title), book?.title.orEmpty()))
            }
        } else {
            mNotesInfoView.render(null)
            mTopBar.setTitle(R.string.book_note_title_without_book)
        }
        return rootView
    }


    /**
     * Stores each result in mBookNotes before the base class renders through the listener. copy
     * and delete read that list, not the adapter.
     */
    private inner class NotesSubscriber(listener: RenderListener<in List<Note>>) : RenderSubscriber<List<Note>>() {
        init {
            renderListener = listener
        }

        override fun onDataReceive(result: ObservableResult<List<Note>>) {
            mBookNotes = result.result as List<Note>
        }

        override fun isNeedRenderEmpty(): Boolean {
            // An empty list triggers the empty view, but a null (not yet received) list does not.
            return mBookNotes?.isEmpty()?: false
        }
    }

    companion object{
        private val TAG = "BookNotesFragment"

        @JvmStatic
        fun copyNotes(context: Context, bookNotes: List<Note>, book: Book?): Observable<Boolean>{
            if (bookNotes.isEmpty()) {
                return Observable.just(false)
            }
            return Observable.fromCallable{
                // The count passed to the formatter excludes chapter headers, matching the count
                // shown in the header card.
                val format = BookNotesFormat(book, bookNotes, bookNotes.filter { it !is ChapterIndex }.size)
                val htmlSb = StringBuilder()
                val plainTextSb = StringBuilder()
                format.htmlFormat(context, htmlSb)
                format.plainTextFormat(plainTextSb)
                var success:Boolean = false
                try {
                    val htmlText = htmlSb.toString()
                    val plainText = plainTextSb.toString()
                    // A false return from the clipboard call shows a toast about the clipboard
                    // size limit, yet success is still set to true. Only a thrown exception yields
                    // false.
                    if (ClipBoardUtil.copyToClipBoard(context, plainText, htmlText, false)) {
                        Toasts.s(com.tencent.weread.qr.R.string.copy_success)
                    } else {
                        Toasts.s("可能是选择的笔记内容超过了系统剪贴板上限，请筛选后重试")
                    }
                    success = true
                } catch (e: Exception) {
                    // Matching on the message text tells an oversized clipboard transaction apart
                    // from other failures, so the user gets a size-specific toast.
                    if (e.message?.contains("android.os.TransactionTooLargeException") == true) {
                        Toasts.s("选择的笔记内容超过了系统剪贴板上限，请筛选后重试")
                    } else {
                        Toasts.s("复制失败，请重试")
                    }
                    WRLog.log(Log.ERROR, TAG, "copy failed", e)
                    success = false
                }
                success
            }
        }
    }

}
