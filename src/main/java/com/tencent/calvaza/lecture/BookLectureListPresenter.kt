/*
 * Drives the playlist panel of a lecture screen: it fills one RecyclerView from review,
 * offline-lecture or chapter data, keeps the playing item highlighted and drives the header's jump
 * button. Each setter installs the matching adapter if another kind is showing, then hands over
 * the data, finds the playing item's index, scrolls to it and picks loading, error or content
 * state. The index is kept in currentPosition, which the highlight code, the idle-scroll listener
 * and the jump scrolling all read. Jumps set the target on one shared smooth scroller, then run or
 * post the lambda held in scrollTask. Clicks and offline-status callbacks are passed on to the
 * lecture presenter.
 */
package com.tencent.calvaza.lecture

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.audio.cache.AudioPreLoader
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.lecture.adapter.BaseListAdapter
import com.tencent.calvaza.lecture.adapter.ChapterListAdapter
import com.tencent.calvaza.lecture.adapter.LectureListAdapter
import com.tencent.calvaza.lecture.adapter.MpListAdapter
import com.tencent.calvaza.lecture.model.LectureChapter
import com.tencent.calvaza.lecture.model.PayLectureWithExtra
import com.tencent.calvaza.lecture.view.BaseListItemView
import com.tencent.calvaza.lecture.view.BookLectureListHeaderView
import com.tencent.calvaza.lecture.view.BookLectureListView
import com.tencent.calvaza.lecture.view.ChapterListItemView
import com.tencent.calvaza.lecture.view.LectureListItemView
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineLecturerWatcher
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.profile.fragment.ProfileFragment
import com.tencent.calvaza.reader.container.catalog.chapter.ChapterCatalog
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import moai.storage.Domain
import rx.Observable

/**
 * Registers itself on the list view in init, so it receives clicks, jump presses, render hooks,
 * show events and offline-status callbacks for as long as the list view holds it.
 */
class BookLectureListPresenter(
        val listView: BookLectureListView,
        val lecturePresenter: BookLectureContract.Presenter
) : BookLectureListView.ViewClickListener, BaseListAdapter.ActionListener,
        MpListAdapter.ActionListener, OfflineLecturerWatcher {
    private val _TAG = BookLectureListPresenter::class.java.simpleName
    /**
     * Null until the first setter runs; its concrete type decides which branch of
     * updateCurrentPosition, onShowLastPlay and the offline callbacks applies.
     */
    private var mCurrentAdapter: BaseListAdapter<out Domain>? = null
    /**
     * Adapter index of the playing item, or -1 when indexOfFirst finds no match.
     */
    private var currentPosition: Int = -1
    /**
     * Lambda of the latest jump request; each doSmoothScroll method rebuilds it, then runs it at
     * once or posts it after an instant jump.
     */
    private var scrollTask: (() -> Unit)? = null

    /**
     * Declared before smoothScroller and FAST_JUMP_DISTANCE, which are initialised after this
     * block; it only registers a listener, and that listener reads neither field.
     */
    init {
        listView.listener = this
        listView.addEvent()
        val recyclerView = listView.findViewById<WRRecyclerView>(R.id.recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                // Once scrolling stops, the header button is set to the jump that is most useful
                // from here. At the top it offers Current if the playing item is below row 0, else
                // Bottom. At the bottom it offers Top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    when {
                        !rv.canScrollVertically(-1) -> {
                            if (currentPosition > 0) {
                                listView.findViewById<BookLectureListHeaderView>(R.id.headerView)
                                        .mJumpOperator.level = ChapterCatalog.ClickScrollType.Current
                            } else {
                                listView.findViewById<BookLectureListHeaderView>(R.id.headerView)
                                        .mJumpOperator.level = ChapterCatalog.ClickScrollType.Bottom
                            }
                        }
                        !rv.canScrollVertically(1) -> {
                            listView.findViewById<BookLectureListHeaderView>(R.id.headerView)
                                    .mJumpOperator.level = ChapterCatalog.ClickScrollType.Top
                        }
                        else -> {
                            // Middle of the list: with currentPosition 10 and first visible row
                            // 25, the playing item is above the view, so the button offers Bottom.
                            // With first visible row 3 it offers Current. A currentPosition of -1
                            // always gives Bottom.
                            val layoutManager = listView.findViewById<WRRecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
                            val firstVisiablePosition = layoutManager.findFirstVisibleItemPosition()
                            if (firstVisiablePosition >= currentPosition) {
                                listView.findViewById<BookLectureListHeaderView>(R.id.headerView)
                                        .mJumpOperator.level = ChapterCatalog.ClickScrollType.Bottom
                            } else {
                                listView.findViewById<BookLectureListHeaderView>(R.id.headerView)
                                        .mJumpOperator.level = ChapterCatalog.ClickScrollType.Current
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Matches rows by review id for the lecture and review adapters and by chapter uid for the
     * chapter adapter. It does nothing while no adapter is set.
     */
    private fun updateCurrentPosition() {
        val adapter = mCurrentAdapter
        when (adapter) {
            is LectureListAdapter -> {
                val currentPos = adapter.data.indexOfFirst { extra ->
                    extra.reviewId == lecturePresenter.currentReviewWithExtra?.reviewId
                }
                setCurrentPosition(currentPos)
            }
            is ChapterListAdapter -> {
                val currentPos = adapter.data.indexOfFirst { chapter ->
                    chapter.chapterUid == lecturePresenter.currentChapter?.chapterUid
                }
                setCurrentPosition(currentPos)
            }
            is MpListAdapter -> {
                val currentPos = adapter.data.indexOfFirst { extra ->
                    extra.reviewId == lecturePresenter.currentReviewWithExtra?.reviewId
                }
                setCurrentPosition(currentPos)
            }
        }
    }

    /**
     * Only rows that are bound right now are restyled; a -1 position finds no holder. Rows bound
     * later get their style from onRenderItem instead. The old row is cleared before the new one
     * is marked, so the two are never both highlighted.
     */
    private fun setCurrentPosition(currentPos: Int) {
        if (this.currentPosition != currentPos) {
            listView.findViewById<WRRecyclerView>(R.id.recyclerView)
                    .findViewHolderForAdapterPosition(this.currentPosition)?.itemView?.let {
                        if (it is BaseListItemView) it.updateItemStyle(false)
                        else if (it is MpListAdapter.MpItemView) it.setTitleTextColor(false)
                    }

            listView.findViewById<WRRecyclerView>(R.id.recyclerView)
                    .findViewHolderForAdapterPosition(currentPos)?.itemView?.let {
                        if (it is BaseListItemView) it.updateItemStyle(true)
                        else if (it is MpListAdapter.MpItemView) it.setTitleTextColor(true)
                    }
            this.currentPosition = currentPos
        }
    }

    /**
     * Unlike the other two setters, this one replaces the data outright with no diff, and it hides
     * the header the first time the review adapter is installed.
     */
    fun setReviews(reviews: List<ReviewWithExtra>, isError: Boolean) {
        if (mCurrentAdapter !is MpListAdapter) {
            mCurrentAdapter = MpListAdapter(lecturePresenter.context, ImageFetcher(lecturePresenter.context), this)
            listView.findViewById<WRRecyclerView>(R.id.recyclerView).adapter = mCurrentAdapter
            listView.displayHeaderView(false)
        }
        val adapter = mCurrentAdapter as MpListAdapter
        adapter.data = reviews
        updateCurrentPosition()
        scrollToCurrent()
        checkToShowErrorView(isError)
    }

    /**
     * The adapter is reused across calls, so diffAndNotify updates only the rows that changed.
     */
    fun setOfflineLectures(lectureWithExtras: List<PayLectureWithExtra>, isError: Boolean) {
        if (mCurrentAdapter !is LectureListAdapter) {
            mCurrentAdapter = LectureListAdapter(lecturePresenter.context, this)
            listView.findViewById<WRRecyclerView>(R.id.recyclerView).adapter = mCurrentAdapter
        }
        val adapter = mCurrentAdapter as LectureListAdapter
        adapter.diffAndNotify(lectureWithExtras)
        updateCurrentPosition()
        scrollToCurrent()
        checkToShowErrorView(isError)
    }

    fun setChapters(chapters: List<LectureChapter>, isError: Boolean) {
        if (mCurrentAdapter !is ChapterListAdapter) {
            mCurrentAdapter = ChapterListAdapter(lecturePresenter.context, this)
            listView.findViewById<WRRecyclerView>(R.id.recyclerView).adapter = mCurrentAdapter
        }
        val adapter = mCurrentAdapter as ChapterListAdapter
        // Book and book extra are set before diffAndNotify so that rows bound during the notify
        // already see them.
        adapter.book = lecturePresenter.book
        adapter.bookExtra = lecturePresenter.bookExtra

        adapter.diffAndNotify(chapters)
        updateCurrentPosition()
        scrollToCurrent()
        checkToShowErrorView(isError)
    }

    /**
     * An empty list or a missing adapter shows the error view when the load failed, and the
     * loading view otherwise. Any rows hide both.
     */
    private fun checkToShowErrorView(isError: Boolean) {
        val adapter = mCurrentAdapter
        if (adapter?.data?.size ?: 0 <= 0) {
            if (isError) {
                listView.showErrorView()
            } else {
                listView.showLoading()
            }
        } else {
            listView.hideLoading()
        }
    }

    /**
     * Jumps at once, with no animation, so the playing item sits at the top, then resets the
     * header button to Bottom.
     */
    private fun scrollToCurrent() {
        (listView.findViewById<WRRecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(currentPosition, 0)
        listView.findViewById<BookLectureListHeaderView>(R.id.headerView)
                .mJumpOperator.level = ChapterCatalog.ClickScrollType.Bottom
    }

    // Far-away targets are first jumped to within this many items, then smooth-scrolled.
    private val FAST_JUMP_DISTANCE = 30
    /**
     * Target more than 30 rows above the view: with currentPosition 5 and first visible 100, it
     * jumps to row 35, then posts the smooth scroll so it starts after that layout. Target more
     * than 30 rows below: with 200 and last visible 50, it jumps to 170. Otherwise it
     * smooth-scrolls directly.
     */
    private fun doSmoothScrollToCurrent() {
        scrollTask?.let {
            listView.removeCallbacks(it)
        }
        scrollTask = {
            val layoutManager = listView.findViewById<WRRecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
            layoutManager.startSmoothScroll(smoothScroller)
        }
        val layoutManager = listView.findViewById<WRRecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
        val firstVisiable = layoutManager.findFirstVisibleItemPosition()
        val lastVisiable = layoutManager.findLastVisibleItemPosition()
        if (currentPosition + FAST_JUMP_DISTANCE < firstVisiable) {
            listView.findViewById<WRRecyclerView>(R.id.recyclerView).scrollToPosition(currentPosition + FAST_JUMP_DISTANCE)
            listView.findViewById<WRRecyclerView>(R.id.recyclerView).post(scrollTask?.let { Runnable(it) })
        } else if (currentPosition - FAST_JUMP_DISTANCE > lastVisiable) {
            listView.findViewById<WRRecyclerView>(R.id.recyclerView).scrollToPosition(currentPosition - FAST_JUMP_DISTANCE)
            listView.findViewById<WRRecyclerView>(R.id.recyclerView).post(scrollTask?.let { Runnable(it) })
        } else {
            scrollTask?.invoke()
        }
    }

    /**
     * Reads the target onClickJump set, which is itemCount - 1. With 200 rows and last visible 20,
     * 20 < 169, so it jumps to 169 and the animation covers only the last stretch. The task clears
     * scrollTask when it runs.
     */
    private fun doSmoothScrollBottom() {
        scrollTask?.let {
            listView.removeCallbacks(it)
        }
        val targetPos = smoothScroller.targetPosition
        scrollTask = {
            scrollTask = null
            val layoutManager = listView.findViewById<WRRecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
            layoutManager.startSmoothScroll(smoothScroller)
        }
        val layoutManager = listView.findViewById<WRRecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
        val lastVisiable = layoutManager.findLastVisibleItemPosition()
        if (lastVisiable < targetPos - FAST_JUMP_DISTANCE) {
            listView.findViewById<WRRecyclerView>(R.id.recyclerView).scrollToPosition(targetPos - FAST_JUMP_DISTANCE)
            listView.post(scrollTask?.let { Runnable(it) })
        } else {
            scrollTask?.invoke()
        }
    }

    /**
     * With first visible 80 it jumps to row 30, then smooth-scrolls to the target 0. Within the
     * first 30 rows it animates the whole way.
     */
    private fun doSmoothScrollTop() {
        scrollTask?.let {
            listView.removeCallbacks(it)
        }
        scrollTask = {

            scrollTask = null
            val layoutManager = listView.findViewById<WRRecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
            layoutManager.startSmoothScroll(smoothScroller)
        }
        val layoutManager = listView.findViewById<WRRecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
        val firstVisiable = layoutManager.findFirstVisibleItemPosition()
        if (firstVisiable > FAST_JUMP_DISTANCE) {
            listView.findViewById<WRRecyclerView>(R.id.recyclerView).scrollToPosition(FAST_JUMP_DISTANCE)
            listView.post(scrollTask?.let { Runnable(it) })
        } else {
            scrollTask?.invoke()
        }
    }

    /**
     * One instance serves every jump, so targetPosition must be set before each startSmoothScroll.
     * SNAP_TO_START stops with the target row's top at the list's top.
     */
    private val smoothScroller = object : LinearSmoothScroller(listView.context) {
        override fun getVerticalSnapPreference(): Int {
            return LinearSmoothScroller.SNAP_TO_START
        }
    }


    /**
     * Rebinds every row of whichever adapter is showing; before any setter runs it does nothing.
     */
    fun refreshList() {
        mCurrentAdapter?.notifyDataSetChanged()
    }

    override fun onClickAuthor(user: User) {
        OsslogCollect.logReport(OsslogDefine.LectureList.PlayList_Click_Lecturer)
        lecturePresenter.startFragment(ProfileFragment(user, ProfileFragment.From.BOOK_LECTURE))
    }

    override fun onClickClose() {
        listView.hide()
    }

    /**
     * The row is highlighted before playback switches. A chapter row with a chapter switches and
     * returns; one without a chapter falls through, and nothing else happens for it.
     */
    override fun onClickItem(itemView: BaseListItemView, position: Int) {
        setCurrentPosition(position)
        var reviewWithExtra: ReviewWithExtra? = null
        if (itemView is ChapterListItemView) {
            itemView.chapter?.let {
                OsslogCollect.logReport(OsslogDefine.LectureList.PlayList_Click_Chapter)
                lecturePresenter.switchToChapter(null, it, autoPlay = true)
                return
            }
        }

        if (itemView is LectureListItemView) {
            itemView.payLecture?.let {
                OsslogCollect.logReport(OsslogDefine.LectureList.PlayList_Click_Chapter)
                val reviewID = it.reviewId
                // findReview only searches reviews the lecture presenter already holds; a hit
                // switches playback at once with autoplay on.
                reviewWithExtra = lecturePresenter.findReview(reviewID)
                if (reviewWithExtra != null) {
                    lecturePresenter.switchToReview(reviewWithExtra!!.bookId, reviewWithExtra!!, true)
                }

                // Not in the loaded list: try the local copy first, then the network.
                if (reviewWithExtra == null) {
                    // fromCallable runs the local lookup inside the observable, and flatMap falls
                    // back to the network load only when that lookup returns null. The result
                    // switches playback only if its reviewId is not blank. Errors are only logged.
                    lecturePresenter.bindObservable(Observable.fromCallable {
                        WRKotlinService.of(SingleReviewService::class.java).getReviewWithoutRelated(reviewID)
                    }.flatMap { reviewWithExtra ->
                        if (null == reviewWithExtra) {
                            WRKotlinService.of(SingleReviewService::class.java).loadReviewWithExtraDataWithoutRelated(reviewID)
                        } else {
                            Observable.just(reviewWithExtra)
                        }
                    },
                            { review: ReviewWithExtra? ->
                                if (null != review && review.reviewId.isNotBlank()) {
                                    lecturePresenter.switchToReview(review.bookId, review, true)
                                }
                            },
                            { throwable: Throwable -> WRLog.log(Log.ERROR, _TAG, "get review error: $reviewID, Error: $throwable") })
                }
            }
        }
    }

    /**
     * An empty or missing adapter ignores the press. Top and Bottom set the scroller target to 0
     * or itemCount - 1. Current runs only when currentPosition lies in 0 until itemCount, and None
     * does nothing.
     */
    override fun onClickJump(position: ChapterCatalog.ClickScrollType) {
        val num = mCurrentAdapter?.itemCount ?: 0
        if(num<=0){
            return
        }
        when (position) {
            ChapterCatalog.ClickScrollType.Top -> {
                smoothScroller.targetPosition = 0
                doSmoothScrollTop()
            }
            ChapterCatalog.ClickScrollType.Bottom -> {
                smoothScroller.targetPosition = num - 1
                doSmoothScrollBottom()
            }
            ChapterCatalog.ClickScrollType.Current -> {
                if (currentPosition >= 0 && num > currentPosition) {
                    smoothScroller.targetPosition = currentPosition
                    doSmoothScrollToCurrent()
                }
            }
            ChapterCatalog.ClickScrollType.None -> {
            }
        }
    }

    /**
     * A row is highlighted when its audioId equals the current chapter's id as a string or the
     * current review's audioId. With no current chapter, the left side is the string "null".
     */
    override fun onRenderItem(itemView: BaseListItemView) {
        lecturePresenter.audioPlayContext?.let {
            ReviewUIHelper.updateUiState(it, itemView)
        }
        if (lecturePresenter.currentChapter?.id.toString() != itemView.audioId &&
                lecturePresenter.currentReviewWithExtra?.audioId != itemView.audioId) {
            itemView.updateItemStyle(false)
        } else {
            itemView.updateItemStyle(true)
        }
    }

    /**
     * This marks a match by review id but has no branch that clears the highlight.
     */
    override fun onRenderItem(itemView: MpListAdapter.MpItemView) {
        lecturePresenter.audioPlayContext?.let {
            ReviewUIHelper.updateUiState(it, itemView)
        }
        if (lecturePresenter.currentReviewWithExtra?.reviewId == itemView.audioId) {
            itemView.setTitleTextColor(true)
        }
    }

    /**
     * Closes the panel before switching; the book id comes from the review's belongBookId.
     */
    override fun onClickItem(itemView: MpListAdapter.MpItemView) {
        listView.hide()
        itemView.review?.let {
            lecturePresenter.switchToReview(it.belongBookId, it, true)
        }
    }

    /**
     * Recomputes the playing index and jumps there, so the panel opens on the playing item.
     */
    override fun onShow() {
        updateCurrentPosition()
        scrollToCurrent()
    }

    /**
     * offset stays -1 unless the chapter adapter is showing. Clearing lastPlayTime changes the
     * data at once, but the row is only redrawn when the RecyclerView is not computing a layout,
     * because notifying during layout throws IllegalStateException.
     */
    override fun onShowLastPlay(itemView: BaseListItemView, position: Int) {
        var offset = -1
        // Clear the last-play mark of the first other chapter that still carries one.
        (mCurrentAdapter as? ChapterListAdapter)?.data?.let {
            offset = it.indexOfFirst { item ->
                item.id.toString() != itemView.audioId && item.lastPlayTime > 0
            }
            if (offset >= 0) {
                it[offset].lastPlayTime = -1
            }
        }
        if (offset >= 0 && !listView.findViewById<WRRecyclerView>(R.id.recyclerView).isComputingLayout) {
            mCurrentAdapter?.notifyItemChanged(offset)
        }

    }

    /**
     * Acts only for this book and the lecture adapter. It reads the offline entity on the calling
     * thread, pushes it into every item, then re-diffs the same list on the main thread.
     */
    override fun lecturerOfflineStatusChange(bookId: String, lectureVidRank: LectureVidRank, status: Int) {
        val userVid = lectureVidRank.vid
        WRLog.log(Log.DEBUG, _TAG, "lecture offline change bookId: $bookId, userVid: $userVid, status: $status")
        if (bookId == lecturePresenter.bookId && mCurrentAdapter is LectureListAdapter) {
            val service = WRKotlinService.of(OfflineService::class.java)
            val offlineEntity = service.getOfflineLecture(bookId, userVid)
            val adapter = mCurrentAdapter as LectureListAdapter
            adapter.data.forEach {
                it.prepareLectureExtra(offlineEntity)
            }
            lecturePresenter.runOnMainThread({
                val contentList = (mCurrentAdapter as LectureListAdapter).data
                (mCurrentAdapter as LectureListAdapter).diffAndNotify(contentList)
            }, 0L)
        }
    }

    /**
     * Has no book check. Each item with a matching reviewId gets the new status and queues its own
     * main-thread re-diff of the whole list.
     */
    override fun reviewOfflineStatusChange(bookId: String?, rank: LectureVidRank?, reviewId: String?, status: AudioPreLoader.DownloadStatus) {
        WRLog.log(Log.DEBUG, _TAG, "lecture download change bookId: $bookId, reviewId: $reviewId, status: $status")
        if (mCurrentAdapter is LectureListAdapter) {
            (mCurrentAdapter as LectureListAdapter).data.forEach {
                if (it.reviewId == reviewId) {
                    it.offlineStatus = status
                    lecturePresenter.runOnMainThread({
                        val contentList = (mCurrentAdapter as LectureListAdapter).data
                        (mCurrentAdapter as LectureListAdapter).diffAndNotify(contentList)
                    }, 0L)
                }
            }
        }
    }

    /**
     * Called from the list view to retry; it only asks the lecture presenter to fetch the list
     * data again.
     */
    override fun reLoad() {
        lecturePresenter.getListData()
    }

}
