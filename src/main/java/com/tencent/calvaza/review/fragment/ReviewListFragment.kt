/*
 * Base fragment that shows a list of reviews, fills it from a prepared future or the local store,
 * refreshes it through a sync step, pages in more items and sends item actions to other screens.
 * Subclasses provide the views, the data observables and the item click handling through the
 * abstract methods, and this class connects them. Views are created lazily and forced in
 * onCreateView. Listeners and the adapter stream are attached in subscribe and detached in
 * unsubscribed. Every load path ends in refreshList, which rewrites the shared reviewList in place
 * and then re-renders the adapter and the empty view.
 */
package com.tencent.calvaza.review.fragment

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.AbsListView
import android.widget.ImageButton
import android.widget.ListView

import com.google.common.base.Optional
import com.google.common.primitives.Ints

import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.bookDetail.fragment.MpBookDetailFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.view.BaseLineListAdapter
import com.tencent.calvaza.home.view.reviewitem.LineListComplexAdapter
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.profile.fragment.ProfileFragment
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.callback.ReviewListCallBack
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewDetailDataChangeType
import com.tencent.calvaza.review.model.domain.ReviewListResult
import com.tencent.calvaza.review.topic.fragment.TopicReviewListFragment
import com.tencent.calvaza.review.view.item.ReviewItemShare
import com.tencent.calvaza.review.view.item.ReviewLocation
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.review.write.fragment.WriteReviewFragment
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.commonwatcher.BookUnSupportWatcher
import com.tencent.calvaza.watcher.ReviewAddWatcher
import com.tencent.calvaza.watcher.ReviewWatcher
import com.tencent.calvaza.watcher.UserBlackedWatcher

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

import moai.concurrent.Threads
import moai.core.watcher.Watchers

import rx.Observable
import rx.Scheduler
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

abstract class ReviewListFragment : CalvaZaFragment(), ReviewWatcher, UserBlackedWatcher, ReviewAddWatcher {
    /**
     * Set from the background task started in init. If refreshData runs before that task has
     * stored it, the field is still null and the first load falls back to getReviewListFromDB.
     */
    private var mGetReviewListFuture: Future<List<ReviewWithExtra>>? = null
    /**
     * Guards against overlapping load-more requests. It is set in reviewListLoadMore and cleared
     * only when that request completes or fails.
     */
    private var mIsLoading: Boolean = false
    /**
     * Set when a result from a detail screen may have changed counts. The next refreshData then
     * reloads from the DB, and the load or sync subscriber clears it on completion.
     */
    protected var isNeedNewData: Boolean = false
    protected val mTopBar: TopBar by lazy {
        initTopBar()
    }
    private val mMainContainer: View by lazy {
        initMainContainer()
    }
    /**
     * Built from mMainContainer, reviewList and the callback, so the first access also creates the
     * container and callback. It shares the same reviewList instance that refreshList mutates.
     */
    private val mReviewListEvent: ReviewListEvent by lazy {
        ReviewListEvent(mMainContainer, reviewList, mReviewListCallBack, context)
    }
    protected val listView: ListView by lazy {
        initReviewListView()
    }
    /**
     * Gets the same reviewList instance as the event helper. Because refreshList clears and
     * refills that list instead of replacing it, both of them keep seeing current data.
     */
    protected val mAdapter: BaseLineListAdapter by lazy {
        initAdapter(requireActivity(), reviewList, AndroidSchedulers.mainThread(), generateReviewUIConfig())
    }
    protected val mEmptyView: EmptyView by lazy {
        initEmptyView()
    }
    private val mBackButton: ImageButton by lazy {
        initBackButton()
    }
    /**
     * Owned by this fragment and never reassigned. Every load path replaces its contents through
     * refreshList.
     */
    protected val reviewList: MutableList<ReviewWithExtra> = ArrayList()
    private val mReviewListCallBack: ReviewListCallBack by lazy {
        initReviewListCallBack()
    }

    /**
     * Default handler for item and navigation events raised by ReviewListEvent and the adapter.
     * Click, long-click and load-more are forwarded to the fragment, and the other methods open
     * detail, profile, reader, topic or write screens.
     */
    protected open inner class DefaultReviewListCallBack: ReviewListCallBack {
        override fun onListItemClick(position: Int, review: ReviewWithExtra) {
            this@ReviewListFragment.handleListItemClick(position, review)
        }

        override fun onListItemLongClick(position: Int, review: ReviewWithExtra): Boolean {
            return this@ReviewListFragment.handleListItemLongClick(position, review)
        }

        override fun reviewListLoadAfter() {
            this@ReviewListFragment.reviewListLoadMore()
        }

        override fun goToBookChapterListFragment(review: ReviewWithExtra) {
            // Books the app cannot open are not launched; they only notify BookUnSupportWatcher
            // listeners.
            if (BookHelper.isAppSupportBook(review.book)) {
                // chapterUid is parsed as an int. A null or non-numeric value falls back to
                // chapter 0, so "12" opens chapter 12 and "abc" opens chapter 0.
                ReaderFragmentActivity.createIntentForReadBook(activity, review.book.bookId, Optional.fromNullable(Ints.tryParse(review.chapterUid ?: "")).or(0), review.range, review.reviewId, review.book.type).run {
                    this@ReviewListFragment.startActivity(this)
                    activity?.overridePendingTransition(com.tencent.calvaza.ui.R.anim.slide_in_right,
                            com.tencent.calvaza.ui.R.anim.slide_out_left)
                }
            } else {
                Watchers.of(BookUnSupportWatcher::class.java).bookUnSupport()
            }
        }

        override fun gotoLectureList(review: ReviewWithExtra) {
            // Sets shouldPlayReviewId on the constructor data before the fragment is built, so the
            // lecture screen receives the review id together with the book.
            BookLectureFragment(LectureConstructorData(review.book.bookId, BookLectureFrom.Review).also { it.shouldPlayReviewId = review.reviewId }).run {
                this@ReviewListFragment.startFragment(this)
            }
        }

        override fun gotoOfficialBookDetail(review: ReviewWithExtra) {
            // The official book detail opens only when belongBookId is neither null nor empty;
            // otherwise the call does nothing.
            if (!review.belongBookId.isNullOrEmpty()) {
                this@ReviewListFragment.startFragment(MpBookDetailFragment.newInstance(review.belongBookId))
            }
        }

        override fun gotoComicFragment(review: ReviewWithExtra) {
            ReaderFragmentActivity.createIntentForReadBook(context, review.book.bookId, review.book.type).apply {
                this@ReviewListFragment.startActivity(this)
            }
        }

        override fun goToFriendProfileFragment(user: User) {
            ProfileFragment(user, ProfileFragment.From.DISCUSS).run {
                this@ReviewListFragment.startFragment(this)
            }
        }

        override fun goToBookDetailFragment(book: Book) {
            BookEntrance.gotoBookDetailFragment(this@ReviewListFragment, book, BookDetailEntranceData(BookDetailFrom.Default))
        }

        override fun goToReviewDetail(review: ReviewWithExtra, scrollToComment: String) {
            val data = ReviewDetailConstructorData(review)
            data.scrollToComment = scrollToComment
            ReviewFragmentEntrance.getReviewRichDetailFragment(data).run {
                this@ReviewListFragment.startFragment(this)
            }
        }

        override fun gotoTopicReviewFragment(topic: String) {
            TopicReviewListFragment(topic).run {
                this@ReviewListFragment.startFragment(this)
            }
        }

        override fun shouldShowBottomPadding(): Boolean {
            // The default is always true; subclasses that override the callback can turn off the
            // bottom padding.
            return true
        }

        override fun quoteForwardReview(review: ReviewWithExtra) {
            this@ReviewListFragment.startFragment(WriteReviewFragment(TAG, review))
        }

        override fun refreshAdapter(force: Boolean) {
            // The force flag is not consulted; the list is always re-rendered from the current
            // reviewList.
            this@ReviewListFragment.renderReviewList()
        }

        override fun hideKeyBoard() {
            this@ReviewListFragment.hideKeyBoard()
        }
    }

    init {
        // Prepare the initial review list future in the background; errors are ignored.
        Observable.fromCallable {
            prepareFuture()
        }.delay(1, TimeUnit.MILLISECONDS)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    Observable.empty<Unit>()
                }
                .subscribe()

    }

    private fun handleListItemClick(position: Int, review: ReviewWithExtra) {
        onListItemClick(position, review)
    }

    private fun handleListItemLongClick(position: Int, review: ReviewWithExtra): Boolean {
        return onListItemLongClick(position, review)
    }

    /**
     * Runs on the background scheduler from init, so the subclass's initGetReviewListFuture is
     * called off the main thread and during construction.
     */
    private fun prepareFuture(){
        mGetReviewListFuture = initGetReviewListFuture()
    }
    private fun setListViewOnScrollListener() {
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int,
                                  totalItemCount: Int) {
                this@ReviewListFragment.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount)
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // A drag that the user starts closes an open comment editor without animation
                // before the subclass hook is called.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    closeEditMode(false)
                }
                this@ReviewListFragment.onListViewScrollStateChanged(view, scrollState)
            }
        })
    }

    protected fun closeEditMode(withAnimation: Boolean) {
        // Does nothing if the comment editor is not showing, so it is safe to call on every
        // scroll.
        if (!isShowCommentEditor()) {
            return
        }
        if (withAnimation) {
            mReviewListEvent.hideReviewOptPanelWithAnimation()
        } else {
            mReviewListEvent.hideReviewOptPanel()
        }
        mReviewListEvent.hideCommentEditor()
        mReviewListEvent.hideEmojiPallet()
        // Bottom padding is removed and the list is laid out again 100 ms later on the main
        // thread, after the panel and editor have been hidden.
        Threads.runOnMainThread(Runnable {
            mReviewListEvent.hideBottomPadding()
            listView.invalidate()
            listView.requestLayout()
        }, 100)

    }
    /**
     * The default config turns every log hook into a no-op, places items as REVIEW_MINE, hides
     * book info and allows all sharing. Subclasses override it to change how items render.
     */
    protected open fun generateReviewUIConfig(): ReviewUIConfig {
        return object : ReviewUIConfig {
            override fun logReviewPraise() {}
            override fun logReviewComment() {}
            override fun logReviewForward() {}
            override fun getReviewLocation(): ReviewLocation {
                    return ReviewLocation.REVIEW_MINE
                }
            override fun isBookInfoNeedShow(): Boolean {
                    return false
                }
            override fun isItemNeedShare(): ReviewItemShare {
                    return ReviewItemShare.SHAREALL
                }
        }
    }

    /**
     * Used for full loads. onNext replaces the list, an error switches the empty view into its
     * retry state, and completion clears isNeedNewData.
     */
    protected open fun getLoadReviewListSubscriber(): Subscriber<List<ReviewWithExtra>> {
        return object : Subscriber<List<ReviewWithExtra>>() {
            override fun onCompleted() {
                isNeedNewData = false
            }

            override fun onError(throwable: Throwable?) {
                WRLog.log(Log.ERROR, TAG, "get LoadReviewList Subscriber on error", throwable)
                showErrorView()
            }

            override fun onNext(reviews: List<ReviewWithExtra>?) {
                refreshList(reviews)
            }
        }
    }

    val reviewCount: Int
        get() {
            return reviewList.size
        }

    /**
     * Each call creates a new subscriber, so isHasMore starts false for every page request.
     */
    protected open fun getReviewListLoadMoreSubscriber(): Subscriber<List<ReviewWithExtra>> {
        return object : Subscriber<List<ReviewWithExtra>>() {
            private var isHasMore: Boolean = false

            /**
             * If no longer list arrived during this request, the adapter's "has more" footer is
             * turned off. In every case the loading flag is released.
             */
            override fun onCompleted() {
                if (!isHasMore) {
                    mAdapter.setShowHasAfter(false)
                    mAdapter.notifyDataSetChanged()
                }
                mIsLoading = false
            }

            override fun onError(throwable: Throwable?) {
                mAdapter.run {
                    setLoadAfterFail(true)
                    notifyDataSetChanged()
                }
                mIsLoading = false
            }

            override fun onNext(list: List<ReviewWithExtra>?) {
                // A page is accepted only if it holds more items than are shown now. With 20
                // shown, a 20-item or null result is ignored, so the footer is turned off on
                // completion.
                if (list != null && list.size > reviewList.size) {
                    refreshList(list)
                    isHasMore = true
                }
            }
        }
    }

    /**
     * onNext is reached only when the sync reported changed data and the DB was re-read. If
     * nothing changed, only onCompleted runs, so onSyncReviewListFinish is not called in that
     * case.
     */
    protected open fun getSyncReviewListSubscriber(): Subscriber<List<ReviewWithExtra>> {
        return object : Subscriber<List<ReviewWithExtra>>() {
            override fun onCompleted() {
                isNeedNewData = false
            }

            override fun onError(throwable: Throwable?) {
                onSyncReviewListFinish(false)
            }

            override fun onNext(reviews: List<ReviewWithExtra>?) {
                onSyncReviewListFinish(true)
                refreshList(reviews)
            }
        }
    }

    protected fun hideEmptyView() {
        mEmptyView.hide()
    }
    protected open fun initAdapter(context: Context, list: MutableList<ReviewWithExtra>, imageCallbackScheduler: Scheduler, config: ReviewUIConfig): BaseLineListAdapter {
        return LineListComplexAdapter(context, list, config)
    }

    protected open fun initReviewListCallBack(): ReviewListCallBack {
        return DefaultReviewListCallBack()
    }
    protected open fun isShowCommentEditor(): Boolean {
        return mReviewListEvent.isShowCommentEditor
    }
    protected fun loadReviewList() {
        val observable = getLoadReviewListObservable()
        // When the subclass returns null there is no full load, and the empty view stays as it
        // was.
        observable?.run {
            bindObservable(this, getLoadReviewListSubscriber())
        }
    }
    /**
     * Reading the lazy properties forces them to be created in this order, so the container exists
     * before the event helper and the adapter use it. The adapter is then attached to the list
     * view.
     */
    override fun onCreateView(): View? {
        mMainContainer
        mTopBar
        mBackButton
        mEmptyView
        mReviewListEvent
        mAdapter.run {
            setListView(listView);
            listView.adapter = this
        }
        return mMainContainer
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, map: HashMap<String, Any>?) {
        // Only request code 1 with RESULT_OK is handled. Both map values must be present as Int,
        // and the change type is an index into ReviewDetailDataChangeType.values().
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            map?.run {
                val id = get("return_modify_review_id") as Int
                val type = ReviewDetailDataChangeType.values()[get("return_data_change_type") as Int]
                if (type == ReviewDetailDataChangeType.DeleteReview) {
                    // Removes the first review whose id matches and then returns from
                    // onFragmentResult at once, so later duplicates are kept.
                    reviewList.run {
                        (0 until reviewList.size).forEach {
                            if (reviewList[it].id == id) {
                                reviewList.removeAt(it)
                                return
                            }
                        }
                    }
                } else if (type == ReviewDetailDataChangeType.LikeReview || type == ReviewDetailDataChangeType.CommentReview || type == ReviewDetailDataChangeType.RepostReview) {
                    isNeedNewData = true
                }
            }?:let{
                isNeedNewData = true
            }
        }
    }

    override fun onUserBlacked(isBlacked: Boolean, isBlackedByMe: Boolean) {
        ReviewUIHelper.showUserBlackedToast(isBlacked, isBlackedByMe)
    }

    /**
     * On the first call with an empty list, the data comes from the prepared future if there is
     * one, otherwise from the DB. Later calls re-read the DB only when isNeedNewData is set. It
     * always returns 0.
     */
    override fun refreshData(): Int {
        if (reviewList.isEmpty()) {
            showLoading()
            val observable = mGetReviewListFuture?.run {
                Observable.fromCallable {
                    get()
                }
            } ?: getReviewListFromDB()
            bindObservable(observable.flatMap { list ->
                if (list != null && list.isNotEmpty()) {
                    syncReviewList()
                    Observable.just(list)
                } else {
                    loadReviewList()
                    Observable.empty<List<ReviewWithExtra>>()
                }
            }, getLoadReviewListSubscriber())
        } else if (isNeedNewData) {
            bindObservable(getReviewListFromDB(), getLoadReviewListSubscriber())
        }

        return 0
    }

    protected fun refreshList(list: List<ReviewWithExtra>?) {
        // A null list is turned into an empty one, so the screen shows the empty view instead of
        // failing.
        val listReviewWithExtra = list ?: ArrayList<ReviewWithExtra>()
        reviewList.run {
            clear()
            addAll(listReviewWithExtra)
        }
        mReviewListEvent.refreshReviewList(reviewList)
        mAdapter.setDataList(reviewList)
        renderReviewList()
    }

    /**
     * The empty view follows the list contents: it is hidden when there is at least one review and
     * shown otherwise.
     */
    protected open fun renderReviewList() {
        mAdapter.refresh(reviewList)
        if (reviewList.isNotEmpty()) {
            hideEmptyView()
        } else {
            showEmptyView()
        }
    }

    protected fun reviewListLoadMore() {
        val observable = getReviewListLoadMoreObservable()
        observable?.run {
            // Ignored while a previous page request is in flight. When the observable is null, the
            // flag is left untouched.
            if (!mIsLoading) {
                mIsLoading = true
                bindObservable(this, getReviewListLoadMoreSubscriber())
            }
        }
    }

    fun scrollListViewToTop(smooth: Boolean) {
        if (smooth) {
            listView.smoothScrollToPositionFromTop(0, 0)
        } else {
            listView.setSelectionFromTop(0, 0)
        }
    }

    protected fun showEmptyView() {
        mEmptyView.show(resources.getString(R.string.review_list_empty), null)
    }

    protected fun showErrorView() {
        // The error text depends on connectivity: a load error when the network is up, a network
        // message when it is down.
        val text: String = if (NetworkUtil.isNetworkConnected())
            resources.getString(R.string.load_error)
        else
            resources.getString(R.string.network_invalid)
        mEmptyView.show(false, text, "", "点击重新加载", object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Retry shows the loading state and runs a full load, the same path used when the
                // cache was empty.
                showLoading()
                loadReviewList()
            }
        })
    }

    protected fun showLoading() {
        mEmptyView.show(true)
    }

    /**
     * Counterpart of unsubscribed. It attaches the top bar's scroll-to-top tap, the back button,
     * the event helper and the scroll listener. It initialises the adapter only once, then binds
     * the adapter's lifecycle observable to the event helper's subscriber.
     */
    override fun subscribe(subscription: CompositeSubscription) {
        mTopBar.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(v: View): Boolean {
                this@ReviewListFragment.scrollListViewToTop(true)
                return false
            }
        })
        mBackButton.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(v: View): Boolean {
                this@ReviewListFragment.hideKeyBoard()
                this@ReviewListFragment.popBackStack()
                return false
            }
        })
        mReviewListEvent.setEvent()
        setListViewOnScrollListener()
        if (!mAdapter.isInit()) {
            mAdapter.init()
        }
        mReviewListEvent.setCallBack(mReviewListCallBack)
        val observable = mAdapter.getObservable(lifecycle())
        val subscriber = mReviewListEvent.listAdapterSubscriber
        bindObservable(observable, subscriber)
    }

    protected fun syncReviewList() {
        val observable = getSyncReviewListObservable()
        observable?.run {
            // The sync result is checked after 100 ms. Only when isDataChanged is true is the list
            // read again from the DB; otherwise the stream completes with no items.
            val s = delay(100, TimeUnit.MILLISECONDS).flatMap {
                if (it.isDataChanged) {
                    getReviewListFromDB()
                } else {
                    Observable.empty<List<ReviewWithExtra>>()
                }
            }
            bindObservable(s, getSyncReviewListSubscriber())
        }
    }

    /**
     * Undoes the wiring made in subscribe, clearing the callbacks and scroll listener and
     * releasing the adapter.
     */
    override fun unsubscribed() {
        mReviewListEvent.clearCallBack()
        listView.setOnScrollListener(null)
        mAdapter.release()
    }

    override fun updateReview(updateBookIds: Set<String>, reviewIds: List<String>, isDeleted: Boolean) {
        // An empty id list is ignored; otherwise the subclass decides how to refresh the matching
        // items.
        if (reviewIds.isEmpty()) {
            return
        }
        handleReviewListUpdate(reviewIds)
    }

    /**
     * Returning null turns off full loads, both on the first empty cache and on the error retry.
     */
    protected abstract fun getLoadReviewListObservable(): Observable<List<ReviewWithExtra>>?
    protected abstract fun getReviewListFromDB(): Observable<List<ReviewWithExtra>>

    /**
     * Returning null turns off paging, and mIsLoading is then never set.
     */
    protected abstract fun getReviewListLoadMoreObservable(): Observable<List<ReviewWithExtra>>?

    protected abstract fun getSyncReviewListObservable(): Observable<ReviewListResult>?
    protected abstract fun handleReviewListUpdate(reviewIds: List<String>)
    protected abstract fun initBackButton(): ImageButton
    protected abstract fun initEmptyView(): EmptyView
    /**
     * Called once on a background thread from init. A null result makes the first load read from
     * getReviewListFromDB.
     */
    protected abstract fun initGetReviewListFuture(): Future<List<ReviewWithExtra>>?
    protected abstract fun initMainContainer(): View
    protected abstract fun initReviewListView(): ListView
    protected abstract fun initTopBar(): TopBar
    protected abstract fun onListItemClick(position: Int, review: ReviewWithExtra)
    protected abstract fun onListItemLongClick(position: Int, review: ReviewWithExtra): Boolean
    protected fun onListViewScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int,
                                   totalItemCount: Int) {}

    protected fun onListViewScrollStateChanged(view: AbsListView, scrollState: Int) {}

    /**
     * Called with false when the sync fails, and with true only when the sync changed data and the
     * DB re-read produced a list.
     */
    protected abstract fun onSyncReviewListFinish(isSuccess: Boolean)
}
