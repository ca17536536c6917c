/*
 * Shows one user's reviews in a profile screen. It first shows a small batch read from the local
 * database and then syncs with the server, and it grows the list when the adapter asks for more.
 * The single mReviewList is the shared backing list: refreshReviews and loadMoreReviewList replace
 * its contents, and renderReviewView pushes it to both the event helper and the adapter. A
 * callback object turns item actions into navigation to other fragments or the reader activity.
 * Views must be bound in onCreateView before any bindView property is read, and subscribe then
 * initialises the adapter and the list events.
 */
package com.tencent.calvaza.profile.fragment

import android.app.Activity
import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView

import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.article.SimpleRenderSubscriber
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.bookDetail.fragment.MpBookDetailFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailMpFragment
import com.tencent.calvaza.home.view.reviewitem.LineListComplexAdapter
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.profile.model.UserReviewListService
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.callback.ReviewListCallBack
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.fragment.ReviewListEvent
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewListResult
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import com.tencent.calvaza.review.topic.fragment.TopicReviewListFragment
import com.tencent.calvaza.review.view.item.ReviewLocation
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.review.write.fragment.WriteReviewFragment
import com.tencent.calvaza.store.fragment.BookStoreFragment
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.renderkit.RenderObservable
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.rxutilies.WRDataFuture
import com.tencent.calvaza.commonwatcher.BookUnSupportWatcher
import com.tencent.calvaza.watcher.ReviewAddWatcher
import com.tencent.calvaza.watcher.UserBlackedWatcher

import d.c.b.a.m
import d.c.b.a.n

import java.util.HashMap

import moai.concurrent.Threads
import moai.core.watcher.Watchers
import moai.rx.ObservableResult

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class ProfileRatingFragment(private val mUser: User) : CalvaZaFragment(), UserBlackedWatcher,
        ReviewAddWatcher, EmptyPresenter {
    /**
     * Service proxy obtained once per fragment and shared by the initial load, the refresh sync
     * and load-more.
     */
    private val userReviewService = WRKotlinService.of(UserReviewListService::class.java)

    /**
     * Holds a prepared local-database read. prepareFeature creates it during construction, and the
     * first refreshReviews consumes it and sets it back to null.
     */
    private var mGetReviewListFuture: WRDataFuture<MutableList<ReviewWithExtra>>? = null

    /**
     * Inflated without a parent on first access. The bindView properties below are looked up
     * inside this view once onCreateView has bound it.
     */
    private val mBaseView: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.profile_review_fragment, null)
    }
    private val mTopBar: TopBar by bindView(R.id.topbar)
    private val mEmptyView: EmptyView by bindView(R.id.empty_view)

    private val mListView: WRListView by bindView(R.id.review_list)
    /**
     * Fixed at construction; decides which empty-state message and button showEmptyView offers.
     */
    private val mIsMyself: Boolean = AccountManager.getInstance().isMySelf(mUser)

    /**
     * Created lazily and holds the same mReviewList instance. Creating it also forces
     * mReviewListEvent, and therefore mBaseView, to exist, and binds the adapter's
     * lifecycle-scoped observable to the event helper's subscriber.
     */
    private val mReviewListAdapter: LineListComplexAdapter by lazy {
        ProfileComplexAdapter(requireActivity(),
                mReviewList,
                AndroidSchedulers.mainThread(),
                generateReviewUIConfig()).apply {
            bindObservable(getObservable(lifecycle()), mReviewListEvent.listAdapterSubscriber)
        }
    }
    /**
     * Built on the same view, list and callback as the adapter, so both react to one shared list.
     */
    private val mReviewListEvent: ReviewListEvent by lazy {
        ReviewListEvent(mBaseView, mReviewList, mCallBack, activity)
    }

    /**
     * Marks every item as shown in the profile location, and isBookInfoNeedShow always returns
     * true.
     */
    private fun generateReviewUIConfig(): ReviewUIConfig {
        return object : ReviewUIConfig {
            override fun getReviewLocation(): ReviewLocation = ReviewLocation.REVIEW_PROFILE

            override fun isBookInfoNeedShow(): Boolean {
                return true
            }
        }
    }

    /**
     * Never reassigned, only cleared and refilled, so the adapter and event helper that hold this
     * reference always see the current contents.
     */
    private val mReviewList: MutableList<ReviewWithExtra> = mutableListOf()

    /**
     * Handed to ReviewListEvent. Each method maps a user action in the list to navigation, a
     * fragment result or a re-render.
     */
    private val mCallBack = object : ReviewListCallBack {

        override fun reviewListLoadAfter() {
            loadMoreReviewList()
        }

        override fun goToFriendProfileFragment(user: User) {
            val profileFragment = ProfileFragment(user, ProfileFragment.From.PROFILERATING)
            startFragment(profileFragment)
        }

        // Opens the reader for the review's book directly instead of a detail page.
        override fun gotoComicFragment(review: ReviewWithExtra) {
            val intent = ReaderFragmentActivity.createIntentForReadBook(context,
                    review.book.bookId, review.book.type)
            startActivity(intent)
        }

        // Does nothing when the review has no belongBookId.
        override fun gotoOfficialBookDetail(review: ReviewWithExtra) {
            if (!review.belongBookId.isNullOrEmpty()) {
                startFragment(MpBookDetailFragment.newInstance(review.belongBookId))
            }
        }

        override fun gotoLectureList(review: ReviewWithExtra) {
            // The lecture list receives the review id so it can start playing that review.
            val lectureFragment = BookLectureFragment(LectureConstructorData(review.book.bookId, BookLectureFrom.Review).apply {
                shouldPlayReviewId = review.reviewId
            })
            startFragment(lectureFragment)
        }

        override fun gotoTopicReviewFragment(topic: String) {
            val fragment = TopicReviewListFragment(topic)
            startFragment(fragment)
        }

        override fun goToBookDetailFragment(book: Book) {
            BookEntrance.gotoBookDetailFragment(this@ProfileRatingFragment, book, BookDetailEntranceData(BookDetailFrom.ProfileRecommend))
        }

        // Unsupported books only notify BookUnSupportWatcher listeners. For the MP branch, a
        // ReviewNote cloned from the review and parsed gives the range that the story detail
        // scrolls to. Otherwise the reader opens at the review's chapter, range and review id,
        // sliding in from the right.
        override fun goToBookChapterListFragment(review: ReviewWithExtra) {
            if (BookHelper.isAppSupportBook(review.book)) {
                var refMpReviewId = ""
                if (review.extra != null && !m.a(review.extra!!.refMpReviewId)) {
                    //mp的书评要跳转到mp书评详情
                    val range = ReviewNote().apply {
                        cloneFrom(review)
                        parseRange()
                    }
                    refMpReviewId = review.extra!!.refMpReviewId
                    val mpReviewDetailConstructorData = MPReviewDetailConstructorData(refMpReviewId)
                    mpReviewDetailConstructorData.mpScrollRangeNote = range
                    val storyDetailMpFragment = StoryDetailMpFragment(mpReviewDetailConstructorData)
                    startFragment(storyDetailMpFragment)
                } else {
                    // A null chapterUid is replaced by an empty string before conversion.
                    // activity!! throws if the fragment is no longer attached.
                    val intent = ReaderFragmentActivity.createIntentForReadBook(activity, review.book.bookId,
                            n.b(d.c.b.e.a.a_5(review.chapterUid ?: "")).a(0), review.range, review.reviewId, review.book.type)
                    activity!!.startActivity(intent)
                    activity!!.overridePendingTransition(com.tencent.calvaza.ui.R.anim.slide_in_right,
                            com.tencent.calvaza.ui.R.anim.slide_out_left)
                }
            } else {
                Watchers.of(BookUnSupportWatcher::class.java).bookUnSupport()
            }
        }

        // Deletes nothing itself; it reports the deleted id to the caller as a fragment result
        // under DELETE_REVIEW_ID. The cast holds because mutableMapOf returns a LinkedHashMap,
        // which is a HashMap.
        override fun onDeleteReview(review: ReviewWithExtra) {
            val deleteBook = mutableMapOf<String, Any>()
            deleteBook[DELETE_REVIEW_ID] = review.reviewId
            setFragmentResult(Activity.RESULT_OK, deleteBook as HashMap<String, Any>?)
        }

        override fun quoteForwardReview(review: ReviewWithExtra) {
            // Passing TAG lets localReviewAdd recognise reviews written from this screen.
            val editor = WriteReviewFragment(TAG, review)
            startFragment(editor)
        }

        // scrollToNewsReview is ignored; this path always asks the detail to scroll its comments
        // to the top.
        override fun goToReviewDetail(review: ReviewWithExtra, scrollToNewsReview: String) {
            this@ProfileRatingFragment.goToReviewDetail(review, true)
        }

        override fun onListItemClick(position: Int, review: ReviewWithExtra) {
            // type 15 is a lecture review
            if (review.type == 15) {
                gotoLectureList(review)
            } else {
                // A plain item tap opens the detail without scrolling the comments.
                this@ProfileRatingFragment.goToReviewDetail(review, false)
            }
        }

        override fun shouldShowBottomPadding(): Boolean {
            return true
        }

        // changeBook is ignored. The list is re-rendered and the empty view is toggled by whether
        // any reviews remain.
        override fun refreshAdapter(changeBook: Boolean) {
            renderReviewView()
            if (!mReviewList.isEmpty()) {
                hideEmptyView()
            } else {
                showEmptyView()
            }
        }

        override fun hideKeyBoard() {
            this@ProfileRatingFragment.hideKeyBoard()
        }
    }

    /**
     * Runs at construction, before any view exists, so the local read is prepared ahead of
     * onCreateView.
     */
    init {
        WRLog.log(Log.INFO, TAG, "profile rating " + mUser.userVid)
        prepareFeature()
    }

    override fun onCreateView(): View? {
        // Must come first: the bindView properties used below read from mBaseView only after this
        // bind. The bare mListView line is only a property read. The loading state stays until the
        // first render.
        WRKotlinKnife.bind(this, mBaseView)

        initTopBar()
        mListView
        showLoading()

        return mBaseView
    }

    /**
     * Releases the view bindings after the base class has handled destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        WRKotlinKnife.unBind(this)
    }

    override fun onUserBlacked(isBlacked: Boolean, isBlackedBack: Boolean) {
        ReviewUIHelper.showUserBlackedToast(isBlacked, isBlackedBack)
    }

    /**
     * The setter ignores its value, so EmptyPresenter always gets this fragment's bound empty
     * view.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {}

    /**
     * The empty view's retry and the initial data load both run the same local-plus-sync refresh.
     */
    override fun reload() {
        refreshReviews()
    }

    override var resourcesFetcher: Resources
        get() = resources
        set(value) {}

    override fun initDataSource() {
        refreshReviews()
    }

    /**
     * The adapter is initialised and bound only while it reports not being initialised. List
     * events and scroll handling are set again on every call.
     */
    override fun subscribe(cs: CompositeSubscription) {
        if (!mReviewListAdapter.isInit()) {
            mReviewListAdapter.init()
            bindObservable(mReviewListAdapter.getObservable(lifecycle()), mReviewListEvent.listAdapterSubscriber)
        }
        initReviewListViewEvents()
    }

    /**
     * Releases the adapter before the base class ends the subscriptions.
     */
    override fun unsubscribed() {
        mReviewListAdapter.release()
        super.unsubscribed()
    }

    /**
     * Does nothing while the comment editor is open, so a tap while typing does not leave the
     * screen.
     */
    private fun goToReviewDetail(review: ReviewWithExtra, shouldCommentScrollToTop: Boolean) {
        if (!isShowCommentEditor) {
            val data = ReviewDetailConstructorData(review).apply {
                shouldCommentsScrollToTop = shouldCommentScrollToTop
            }
            startFragment(ReviewFragmentEntrance.getReviewRichDetailFragment(data))
        }
    }

    /**
     * Starting a finger scroll closes edit mode at once, without animation.
     */
    private fun initReviewListViewEvents() {
        mReviewListEvent.setEvent()
        mListView.setWRListViewEvent(ReviewListViewEvent(this))
        mListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(absListView: AbsListView, i: Int) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    closeEditMode(false)
                }
            }

            override fun onScroll(absListView: AbsListView, i: Int, i2: Int, i3: Int) {}
        })
    }

    val isShowCommentEditor: Boolean
        get() = mReviewListEvent.isShowCommentEditor

    private fun initTopBar() {
        // Hides the keyboard before going back so it does not stay over the previous screen.
        mTopBar.addLeftBackImageButton().setOnClickListener {
            hideKeyBoard()
            onBackPressed()
        }

        // The title string is formatted with the user's display name, which UserHelper may render
        // differently for the signed-in user.
        val title = String.format(resources.getString(R.string.profile_all_rating_title),
                UserHelper.getUserNameShowForMySelf(mUser)) as CharSequence
        mTopBar.setTitle(title)
    }

    /**
     * This is not an offset request: it asks for the whole list up to the current size plus 10 and
     * then replaces mReviewList. Example: with 3 shown it requests 13; if only 9 come back, 9 < 13
     * turns off further load-more. A failure only flags the adapter's load-after state.
     */
    private fun loadMoreReviewList() {
        val getReview = REVIEW_LOAD_MORE_COUNT + mReviewList.size
        bindObservable(userReviewService.loadMoreProfileCritiques(mUser.userVid, getReview),
                { ReaderReviewWithBookList: List<ReviewWithExtra>? ->
                    if (ReaderReviewWithBookList!!.size < getReview) {
                        mReviewListAdapter.setShowHasAfter(false)
                    }
                    mReviewList.clear()
                    mReviewList.addAll(ReaderReviewWithBookList)
                    renderReviewView()
                },
                {
                    mReviewListAdapter.setLoadAfterFail(true)
                }
        )
    }

    /**
     * The first local read is keyed by mUser.id and capped at REVIEW_INIT_COUNT (3), while the
     * server calls use userVid.
     */
    private fun prepareFeature() {
        mGetReviewListFuture = object : WRDataFuture<MutableList<ReviewWithExtra>>() {
            override fun init(): Observable<MutableList<ReviewWithExtra>> {
                return userReviewService.getUserProfileCritiqueListFromDB(mUser.id,
                        REVIEW_INIT_COUNT)
            }
        }
    }

    /**
     * Combines a local read with a server sync through RenderObservable. The local part uses the
     * prepared future once, and later calls build a new one sized to what is shown. Example: after
     * load-more reaches 13 items, a reload reads 13 from the database instead of 3. Clearing the
     * future after get makes each refresh read afresh.
     */
    private fun refreshReviews() {
        val getLocal = Observable.fromCallable {
            if (mGetReviewListFuture == null) {
                //为了获取较新的本地数据，这里优先取当前的列表个数
                val reviewCount = if (mReviewList.isEmpty()) REVIEW_INIT_COUNT else mReviewList.size
                mGetReviewListFuture = object : WRDataFuture<MutableList<ReviewWithExtra>>() {
                    override fun init(): Observable<MutableList<ReviewWithExtra>> {
                        return userReviewService.getUserProfileCritiqueListFromDB(mUser.id,
                                reviewCount)
                    }
                }
            }
            val reviewslist = mGetReviewListFuture?.get() ?: mutableListOf()
            mGetReviewListFuture = null
            reviewslist
        }

        // Asks the server for REVIEW_INIT_COUNT reviews, with 2 as the last argument. The result
        // becomes true only when the data changed or is new.
        val mReviewListResultOb = userReviewService.syncUserReviewList(mUser.userVid, REVIEW_INIT_COUNT, 2)
                .map { ReviewListResult: ReviewListResult -> ReviewListResult.isDataChanged || ReviewListResult.isNewData }
        val rs = RenderObservable<List<ReviewWithExtra>?>(getLocal, mReviewListResultOb)

        bindObservable(rs.fetch(), object : SimpleRenderSubscriber<List<ReviewWithExtra>?>() {
            override fun hideEmptyView() {
                this@ProfileRatingFragment.hideEmptyView()
            }

            // A null result keeps whatever is already shown and shows the empty view only if
            // nothing is. A non-null result replaces the whole list, and an empty one shows the
            // empty view without re-rendering.
            override fun render(ReaderReviewWithBookList: List<ReviewWithExtra>?, resultType: ObservableResult.ResultType) {
                if (ReaderReviewWithBookList == null) {
                    if (mReviewList.size == 0) {
                        showEmptyView()
                    }
                    return
                }
                mReviewList.clear()
                mReviewList.addAll(ReaderReviewWithBookList)

                if (mReviewList.size == 0) {
                    showEmptyView()
                } else {
                    hideEmptyView()
                    renderReviewView()
                }
            }
        })
    }

    /**
     * The adapter is attached on the first render only. After that, both the event helper and the
     * adapter are refreshed with the same list on every call.
     */
    private fun renderReviewView() {
        if (null == mListView.adapter) {
            mListView.adapter = mReviewListAdapter
            mReviewListAdapter.setListView(mListView)
        }

        mReviewListEvent.refreshReviewList(mReviewList)
        mReviewListAdapter.refreshReviewList(mReviewList)
    }

    /**
     * The user's own profile gets a button that opens the bookstore. Other users' profiles get a
     * message only.
     */
    private fun showEmptyView() {
        if (mIsMyself) {
            mEmptyView.show(false,
                    resources.getString(R.string.my_rating_list_empty),
                    null,
                    getString(R.string.bookstore_goto),
                    View.OnClickListener {
                        val bookStoreFragment = BookStoreFragment()
                        startFragment(bookStoreFragment)
                    })
        } else {
            mEmptyView.show(resources.getString(R.string.friend_rating_list_empty), null)
        }
    }

    /**
     * The panels, editor and emoji pallet close immediately. After 100 ms on the main thread, the
     * bottom padding is removed and the list is redrawn.
     */
    fun closeEditMode(animate: Boolean) {
        if (animate) {
            mReviewListEvent.hideReviewOptPanelWithAnimation()
        } else {
            mReviewListEvent.hideReviewOptPanel()
        }
        mReviewListEvent.hideCommentEditor()
        mReviewListEvent.hideEmojiPallet()
        Threads.runOnMainThread(object : Runnable {
            override fun run() {
                mReviewListEvent.hideBottomPadding()
                mListView.invalidate()
            }
        }, 100)
    }

    /**
     * Shows the success toast only for reviews whose tag matches TAG, that is, those written
     * through quoteForwardReview here.
     */
    override fun localReviewAdd(review: Review, tag: String?) {
        if (TAG == tag) {
            Toasts.s(R.string.review_write_suc)
        }
    }

    companion object {
        /**
         * Public key under which onDeleteReview reports the deleted review id to the caller.
         */
        const val DELETE_REVIEW_ID = "delete_review_id"
        /**
         * Initial count for local reads and the server sync. Load-more adds REVIEW_LOAD_MORE_COUNT
         * to the current size.
         */
        private const val REVIEW_INIT_COUNT = 3
        private const val REVIEW_LOAD_MORE_COUNT = 10
        private val TAG = ProfileRatingFragment::class.java.simpleName
    }
}
