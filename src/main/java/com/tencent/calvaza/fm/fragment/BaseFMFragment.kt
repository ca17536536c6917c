/*
 * Shows the reviews of an audio column as pages in a ViewPager, with a draggable bottom-sheet
 * program list, and keeps the visible page in step with audio playback. onCreateView binds the
 * views, then sets up the top bar, program list, pager and auto-play flag, and gives the audio
 * iterable a load-more observable; initDataSource then loads the first list through
 * getInitObservable. The initial load, refreshReviews and loadReviewList all go through
 * getLoadSubscriber, which feeds fmAdapter and passes the list on to onLoadReviewListSuccess. Page
 * changes and playback callbacks share mAutoPlay, mIsPlaying, mIsViewPagerIdle and gotoReviewId to
 * decide which page to show and whether to play. Subclasses supply the column, the iterable and
 * the review observables.
 */
package com.tencent.calvaza.fm.fragment

import com.tencent.calvaza.audio.itor.AudioItem
import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeatureColumnReviewCheckMode
import com.tencent.calvaza.fm.FeatureFMAutoPlay
import com.tencent.calvaza.fm.model.FMService
import com.tencent.calvaza.fm.model.FMSyncLoadMoreReviewListWatcher
import com.tencent.calvaza.fm.view.DraggableBottomSheetBehavior
import com.tencent.calvaza.fm.view.FMItemView
import com.tencent.calvaza.fm.view.FMProgramListView
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.ReviewShareHelper
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.fragment.ReviewShareFragment
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.WRFuture
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.ui.kotlin.EmptyPresenter
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.audio.AudioStateWatcher
import moai.feature.Features
import com.tencent.calvaza.fragment.base.BaseFragment
import moai.fragment.base.BaseFragmentActivity
import rx.Observable
import rx.Subscriber
import rx.Subscription

abstract class BaseFMFragment: ReviewShareFragment(), FMSyncLoadMoreReviewListWatcher, EmptyPresenter, AudioStateWatcher {

    /**
     * Views bound with bindView can only be used after WRKotlinKnife.bind in onCreateView, and are
     * unbound again in onDestroy.
     */
    val mTopBar: TopBar by bindView(R.id.topbar)
    val mViewPager: WRViewPager by bindView(R.id.fm_viewpager)
    val mEmptyView: EmptyView by bindView(R.id.fm_emptyView)
    protected val mProgramListContainerView: View by bindView(R.id.fm_program_list_container)
    val mProgramListView: FMProgramListView by bindView(R.id.fm_program_list)
    val mProgramListBgView: View by bindView(R.id.fm_program_list_bg)

    /**
     * Read from the program list's CoordinatorLayout params in initProgramList; it stays null
     * before that or when the list has no behavior, and the ?. calls then do nothing.
     */
    internal var mBottomSheetBehavior: DraggableBottomSheetBehavior<*>? = null
    /**
     * The latest loadReviewList subscription; it is removed from `subscription` before a new load
     * replaces it.
     */
    private var mLoadSubscription: Subscription? = null

    val fmAdapter: FMAdapter by lazy(BaseFMFragmentFmAdapter(this))
    val mAudioPlayContext: AudioPlayContext by lazy(AudioPlayContextProvider(this))

    /**
     * Set by initAutoPlay and stopCurrentAudio, and cleared in onPlayStateChanged when playback
     * starts.
     */
    var mAutoPlay: Boolean = false
    val mImageFetcher: ImageFetcher by lazy(ImageFetcherProvider(this))
    /**
     * Run 60 ms after the pager becomes idle, or after a page is selected while idle, so a list
     * can wait until scrolling stops.
     */
    var mShowPageRunnable: Runnable? = null
    /**
     * Review to open first; an empty value means no target, and findIndexOfGotoReviewId then
     * returns -1.
     */
    var gotoReviewId: String = ""
    /**
     * False while the pager is dragging or settling, true otherwise.
     */
    var mIsViewPagerIdle = true
    var mIsPlaying = false
    val mShareButton : WRImageButton by lazy(ShareButtonProvider(this))

    protected val mRecordEntranceButton : WRImageButton by lazy(RecordEntranceButtonProvider(this))

    val mFMService = WRKotlinService.of(FMService::class.java)

    protected abstract fun setTopBarTitle()

    /**
     * Read synchronously with get() wherever a column id is needed; resetAudioColumn replaces it.
     */
    abstract var mAudioColumn: WRFuture<AudioColumn>

    protected abstract fun getReviewsTillSpecialAudioId(id: String?): Observable<List<ReviewWithExtra>>

    abstract val currentAudioIterable: FMAudioIterable

    protected abstract val reviewListObservable: Observable<List<ReviewWithExtra>>

    abstract fun getReviewListFromDB(count: Int): Observable<List<ReviewWithExtra>>

    override val errorBtnText: String
        get() = super<EmptyPresenter>.errorBtnText

    override val errorTitle: String
        get() = super<EmptyPresenter>.errorTitle

    override val errorDetail: String
        get() = super<EmptyPresenter>.errorDetail

    override val emptyButtonText: String?
        get() = super<EmptyPresenter>.emptyButtonText

    override val emptyButtonClickListener: View.OnClickListener?
        get() = super<EmptyPresenter>.emptyButtonClickListener

    override val emptyTitle: String
        get() = "暂无数据"

    override val emptyDetail: String
        get() = super<EmptyPresenter>.emptyDetail

    /**
     * The setter ignores its value, so the getter always returns the bound mEmptyView.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(emptyView) {}

    /**
     * The setter ignores its value; resources always come from the current context.
     */
    override var resourcesFetcher: Resources
        get() = context.resources
        set(resourcesFetcher) {}

    /**
     * A column counts as the default one when its columnId is null or empty; the adapter and
     * program list both receive this flag.
     */
    internal fun isDefaultColumn(): Boolean {
        return mAudioColumn.get().columnId.isNullOrEmpty()
    }

    override fun needShowGlobalAudioButton(): Boolean {
        return false
    }

    override fun reload() {
    }

    

    

    override fun hideEmptyView() {
        super<EmptyPresenter>.hideEmptyView()
    }

    override fun isLoading(): Boolean {
        return super<EmptyPresenter>.isLoading()
    }

    override fun showErrorView() {
        super<EmptyPresenter>.showErrorView()
    }

    /**
     * The pager is hidden so only the empty view shows; showPage makes it visible again.
     */
    override fun showLoading() {
        super<EmptyPresenter>.showLoading()
        mViewPager.visibility = View.GONE
    }

    override fun showEmpty() {
        super<EmptyPresenter>.showEmpty()
        mViewPager.visibility = View.GONE
    }

    /**
     * Picks the first list and the review to jump to. If the current audio is playing or loading,
     * reviews are loaded up to that audio, and gotoReviewId becomes the first review with that
     * audioId. Otherwise the column's saved play record supplies gotoReviewId (empty when the
     * record has none), and reviews are loaded up to that review.
     */
    internal fun getInitObservable(): Observable<List<ReviewWithExtra>> {
        val item = mAudioPlayContext.currentAudioItem
        val rx = if (item != null && AudioUIHelper.isAudioInPlayOrLoadState(mAudioPlayContext, item.audioId)) {
            getReviewsTillSpecialAudioId(item.audioId).flatMap { list ->
                gotoReviewId = list.firstOrNull { it.audioId == item.audioId }?.reviewId ?: ""
                Observable.just(list)
            }
        } else {
            mFMService.getFmPlayRecord(mAudioColumn.get().columnId).flatMap { record ->
                gotoReviewId = record.reviewId ?: ""
                getReviewsTillSpecialReviewId()
            }
        }.map { reviews ->
            reviews
        }

        return rx
    }

    /**
     * Shares the review on the current page (see ShareButtonClickListener); each share target
     * reports its AudioColumn event through ReviewShareOsslogListener.
     */
    val mReviewShareHelper: ReviewShareHelper by lazy {
        ReviewShareHelper(baseFragmentActivity, "index?%s").apply {
            setOsslogListener(ReviewShareOsslogListener())
        }
    }

    /**
     * Wraps the column in a new future; later get() calls return this column.
     */
    protected fun resetAudioColumn(column: AudioColumn?) {
        mAudioColumn = ResetAudioColumnFuture(column)
    }

    /**
     * The iterable is placed on the play context before the views are set up, so the program list
     * receives a context that already holds it. The load-more observable is wrapped in
     * just(Unit).flatMap, so reviewListObservable is read when it is subscribed rather than here.
     */
    override fun onCreateView(): View? {
        val audioIterable = currentAudioIterable
        mAudioPlayContext.iterable = audioIterable
        val view = LayoutInflater.from(activity).inflate(R.layout.fm_fragment, null, false)

        WRKotlinKnife.bind(this, view)
        //need call this after bindView
        initTopBar()
        initProgramList()
        initViewPager()
        initAutoPlay()
        if (Build.VERSION.SDK_INT < 21) {
            mEmptyView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        audioIterable.loadMoreObs = Observable.just(Unit).flatMap {
            reviewListObservable
        }
        showLoading()
        return view
    }

    /**
     * Drag-back is allowed only while at most one page is loaded.
     */
    override fun canDragBack(): Boolean{
        return fmAdapter.realCount <= 1
    }

    /**
     * Back first collapses an expanded program list; only a press with the list not expanded
     * reaches the parent.
     */
    override fun onBackPressed() {
        if (mBottomSheetBehavior != null && mBottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            super.onBackPressed()
        }
    }

    private fun initProgramList() {
        // Only the list's header view starts a drag. The background click, the list listener and
        // the load-more listener all take this fragment.
        mBottomSheetBehavior = (mProgramListView.layoutParams as CoordinatorLayout.LayoutParams).behavior as DraggableBottomSheetBehavior<*>?
        mBottomSheetBehavior?.setCanDragView(mProgramListView.headerView)
        mBottomSheetBehavior?.setBottomSheetCallback(BaseFMFragmentInitProgramList1(this))
        mProgramListBgView.setOnClickListener(BaseFMFragmentInitProgramList2(this))
        mProgramListView.listener = BaseFMFragmentInitProgramList3(this)
        mProgramListView.setAudioPlayContext(mAudioPlayContext)
        mProgramListView.setLoadMoreListener(BaseFMFragmentInitProgramList4(this))
    }

    /**
     * An audio that is already playing or loading leaves auto-play off; otherwise the
     * FeatureFMAutoPlay flag decides.
     */
    private fun initAutoPlay() {
        val item = mAudioPlayContext.currentAudioItem
        mAutoPlay = if (item != null && AudioUIHelper.isAudioInPlayOrLoadState(mAudioPlayContext, item.audioId)) {
            false
        } else {
            Features.get(FeatureFMAutoPlay::class.java)
        }
    }

    /**
     * Loads with isRefresh false, so onNext does not set the iterable's reviews; showPage sets
     * them later.
     */
    override fun initDataSource() {
        bindObservable(getInitObservable().map { reviews ->
            reviews
        }, getLoadSubscriber(false, "initDataSource", false))
    }

    override fun render(state: Int) {
        updateCurrentPageByCurrentAudio()
        fmAdapter.notifyDataSetChanged()
    }

    /**
     * Releases the play context before unbinding the views.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAudioPlayContext.release()
        WRKotlinKnife.unBind(this)
    }

    /**
     * Returns the last index whose reviewId matches; e.g. ids [a, b, a] with gotoReviewId "a" give
     * 2. A blank id, a null or empty list, or no match gives -1.
     */
    internal fun findIndexOfGotoReviewId(dataSource: List<ReviewWithExtra>?): Int {
        return when {
            gotoReviewId.isBlank() || dataSource == null || dataSource.isEmpty() -> -1
            else -> dataSource.indexOfLast {
                it.reviewId == gotoReviewId
            }
        }
    }

    /**
     * Reloads from the database as many reviews as are already shown, as a refresh, so the
     * iterable's list is replaced as well.
     */
    protected fun refreshReviews() {
        //按已加载的数量重新从数据库读取列表
        bindObservable(getReviewListFromDB(fmAdapter.realCount), getLoadSubscriber(true, "refreshReviews", false))
    }

    internal fun refreshReviewListStar(reviewId: String, star: Boolean) {
        fmAdapter.refreshReviewListStar(reviewId, star)
    }

    /**
     * Subscribes on the background scheduler and delivers on this fragment's context scheduler.
     */
    fun loadReviewList(isRefresh: Boolean) {
        if (this.mLoadSubscription != null) {
            subscription.remove(mLoadSubscription)
        }
        mLoadSubscription = reviewListObservable
                .observeOn(WRSchedulers.context(this))
                .subscribeOn(WRSchedulers.background())
                .subscribe(getLoadSubscriber(isRefresh, "loadReviewList", false))
        subscription.add(mLoadSubscription)
    }

    /**
     * onNext replaces the iterable's reviews only for a refresh, then always updates the adapter,
     * optionally calls onLoadCompleted, and hands the list to the success handler. onError logs
     * with the tag, optionally calls onLoadCompleted, and hands the error on. onCompleted does
     * nothing.
     */
    protected fun getLoadSubscriber(isRefresh: Boolean, tagForDebug: String, needLoadCompleted: Boolean): Subscriber<List<ReviewWithExtra>> {
        return object : Subscriber<List<ReviewWithExtra>>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
                WRLog.log(Log.ERROR, TAG, "$tagForDebug failed: ${e.message}")
                if (needLoadCompleted) onLoadCompleted()
                onLoadReviewListError(e)
            }

            override fun onNext(t: List<ReviewWithExtra>) {
                if (isRefresh) {
                    currentAudioIterable.reviews = t
                }
                fmAdapter.setReviews(t, isDefaultColumn(), mAudioColumn.get().columnId)
                if (needLoadCompleted) onLoadCompleted()
                onLoadReviewListSuccess(t)
            }
        }
    }

    /**
     * Hook run after a load when getLoadSubscriber was given needLoadCompleted true.
     */
    open fun onLoadCompleted() {
    }

    override fun onLoadReviewListSuccess(reviewList: List<ReviewWithExtra>?) {
        // Handled on the main thread by ReviewListSuccessHandler (the list is shown, or kept until
        // the pager is idle).
        bindObservable(Observable.just(reviewList), ReviewListSuccessHandler(this))
    }

    /**
     * The error is passed to ReviewListErrorHandler through bindObservable.
     */
    override fun onLoadReviewListError(throwable: Throwable) {
        bindObservable(Observable.just(throwable), ReviewListErrorHandler(this))
    }

    /**
     * The iterable and adapter get the list and the adapter is notified before the pager becomes
     * visible; the program list then receives the same list.
     */
    open fun showPage(dataSource: List<ReviewWithExtra>) {
        hideEmptyView()
        currentAudioIterable.reviews = dataSource
        fmAdapter.setReviews(dataSource, isDefaultColumn(), mAudioColumn.get().columnId)
        fmAdapter.notifyDataSetChanged()
        mViewPager.visibility = View.VISIBLE
        mProgramListView.setData(dataSource, isDefaultColumn(), mAudioColumn.get().columnId)
    }

    abstract fun getReviewsTillSpecialReviewId(): Observable<List<ReviewWithExtra>>

    protected fun initTopBar() {
        setTopBarTitle()
        mTopBar.setBackgroundAlpha(0)
        val backBtn = mTopBar.addLeftBackImageButton()
        backBtn.setOnClickListener(TopBarBackClickListener(this))
        initShareButton()
        initRecordEntrance()
    }

    /**
     * Starts disabled. A click shares the review at the pager's current index and does nothing
     * when that index has no review.
     */
    private fun initShareButton(){
        mShareButton.isEnabled = false
        mShareButton.setOnClickListener(GuestOnClickWrapper.wrap {
            fmAdapter.reviews.getOrNull(mViewPager.currentItem)?.let {
                onShare(it)
            }
        })
    }

    /**
     * When nothing is playing, mAutoPlay is reset to the feature flag. After the current audio is
     * stopped, mAutoPlay is also set if audio was playing. E.g. mIsPlaying true and mAutoPlay
     * false give mAutoPlay true, so the next page can start playing. mIsPlaying itself is not
     * changed here.
     */
    protected fun stopCurrentAudio() {
        if (!mIsPlaying) {
            mAutoPlay = Features.get(FeatureFMAutoPlay::class.java)
        }
        val item = mAudioPlayContext.currentAudioItem
        if (item != null) {
            val id = item.audioId
            mAudioPlayContext.stop(id)
        }
        mAutoPlay = mAutoPlay or mIsPlaying
    }

    /**
     * Manual swiping is off. The adapter gets its callbacks, check mode and an empty list before
     * it is attached to the pager.
     */
    protected fun initViewPager() {
        mViewPager.swipeable = false
        mViewPager.addOnPageChangeListener(pageChangeListener)
        fmAdapter.adapterCallback = FMAdapterCallback(this)
        fmAdapter.itemCallback = BaseFMFragmentCreateItemCallback(this)
        fmAdapter.checkMode = Features.get(FeatureColumnReviewCheckMode::class.java)
        fmAdapter.setReviews(mutableListOf(), isDefaultColumn(), mAudioColumn.get().columnId)
        mViewPager.setAdapter(fmAdapter)
    }

    protected open fun initRecordEntrance() {
        mRecordEntranceButton.setOnClickListener(RecordEntranceClickListener(this))
    }

    open fun onCheck(review: Review?, cmd: String) {

    }

    open fun afterStarColumn(star: Boolean) {
    }

    open fun showError() {
        mViewPager.visibility = View.GONE
        mEmptyView.show("加载失败", null)
    }

    /**
     * Both scroll-state and selection changes run mShowPageRunnable only while the pager is idle.
     * Every selection also stops the current audio.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            mIsViewPagerIdle = !(state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING)
            if (mIsViewPagerIdle) {
                runOnMainThread({ mShowPageRunnable?.run() }, 60)
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            if (mIsViewPagerIdle) {
                runOnMainThread({ mShowPageRunnable?.run() }, 60)
            }
            stopCurrentAudio()
        }
    }

    /**
     * Famous-lecture reviews report their own click event and return early, so only one event is
     * logged.
     */
    override fun onQuoteBegin(review: ReviewWithExtra) {
        if (AudioUIHelper.isFamousLecture(review)){
            OsslogCollect.logReport(OsslogDefine.ReviewRepost.REFERENCE_FAMOUS_CLICK)
            return
        }

        OsslogCollect.logReport(OsslogDefine.ReviewRepost.REFERENCE_CLICK)
    }

    /**
     * After a quote, the loaded reviews are reread and the result is passed to the caller.
     */
    override fun onQuoteFinish(resultCode: Int, data: HashMap<String, Any>) {
        refreshReviews()
        setFragmentResult(resultCode, data)
    }

    /**
     * Reposting logs a famous or normal click, and undoing logs a cancel. The adapter is then
     * redrawn and the caller gets RESULT_OK.
     */
    override fun onRepost(review: ReviewWithExtra, repost: Boolean) {

        if (repost) {
            if (AudioUIHelper.isFamousLecture(review)){
                OsslogCollect.logReport(OsslogDefine.ReviewRepost.REPOST_FAMOUS_CLICK)
            } else {
                OsslogCollect.logReport(OsslogDefine.ReviewRepost.REPOST_CLICK)
            }
        } else  {
            OsslogCollect.logReport(OsslogDefine.ReviewRepost.REPOST_CANCEL_CLICK)
        }
        fmAdapter.notifyDataSetChanged()
        setFragmentResult(Activity.RESULT_OK, BaseFragment.EMPTY_RESULT)
    }

    override fun onShare(review: ReviewWithExtra) {
    }

    open fun goFMUserFragment(review: ReviewWithExtra) {
        startFragmentForResult(FMUserFragment(review.author), REQUEST_FM_USER)
    }

    /**
     * A null review is ignored. Without check, a review with a book id, an author vid and a column
     * of type 3 opens the book lecture screen. Every other case opens the rich review detail.
     */
    fun goReviewDetail(reviewWithExtra: ReviewWithExtra?, check: Boolean) {
        if (reviewWithExtra == null)
            return
        if (!check) {
            val column = reviewWithExtra.audioColumn
            val book = reviewWithExtra.book
            val user = reviewWithExtra.author
            if (book?.bookId.isNullOrEmpty().not() && user?.userVid.isNullOrEmpty().not() && column != null &&
                    column.type == 3) {
                startFragmentForResult(BookLectureFragment(LectureConstructorData(reviewWithExtra.book!!.bookId, BookLectureFrom.FM).apply {
                    userVid = reviewWithExtra.author!!.userVid
                }), REQUEST_LECTURE_FRAGMENT)
                return
            }
        }
        val data = ReviewDetailConstructorData(reviewWithExtra).apply {
            from = BaseReviewRichDetailFragment.RichDetailFrom.FM
        }

        startFragmentForResult(ReviewFragmentEntrance.getReviewRichDetailFragment(data), REQUEST_REVIEW_DETAIL)
    }

    /**
     * Saves the play record on the background scheduler. Errors are swallowed by
     * onErrorResumeNext(empty), and the subscription is not bound to the fragment.
     */
    internal fun saveFmPlayRecord(playPosition: Int) {
        Observable.just(mAudioColumn.get().columnId)
                .map(SaveFmPlayRecordFunc(this, playPosition))
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.empty())
                .subscribe()
    }

    /**
     * Only state 1 is handled. If auto-play was armed, it is used up and the audio counts as
     * playing. After 30 ms on the main thread, the pager moves to that audio's page without
     * animation, if any reviews are loaded.
     */
    override fun onPlayStateChanged(item: AudioItem?, bookId: String, audioId: String, state: Int) {
        if (state == 1) {
            if (mAutoPlay) {
                mAutoPlay = false
                mIsPlaying = true
            }
            runOnMainThread({
                val dataSource = fmAdapter.reviews
                if (dataSource.isNotEmpty()) {
                    updateCurrentPage(audioId, false)
                }
            }, 30)
        }
    }

    /**
     * Only RESULT_OK from the detail, lecture or user screens triggers a refresh and passes the
     * result to this fragment's caller.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_REVIEW_DETAIL || requestCode == REQUEST_LECTURE_FRAGMENT || requestCode == REQUEST_FM_USER)) {
            refreshReviews()
            setFragmentResult(resultCode, data)
        }
    }

    /**
     * mIsPlaying becomes true only when the current audio is playing or loading, its page is found
     * (finding it also moves the pager there) and it is still playing or loading afterwards.
     * Because && short-circuits, the pager is not moved when the first check fails.
     */
    internal fun updateCurrentPageByCurrentAudio() {
        if (fmAdapter.reviews.isEmpty()) {
            return
        }
        val audioItem = mAudioPlayContext.currentAudioItem
        mIsPlaying = audioItem != null && AudioUIHelper.isAudioInPlayOrLoadState(mAudioPlayContext, audioItem.audioId)
                && updateCurrentPage(audioItem.audioId, false) && AudioUIHelper.isAudioInPlayOrLoadState(mAudioPlayContext, audioItem.audioId)
    }

    /**
     * Searches the first realCount reviews for the audio. The current item is taken modulo
     * realCount, so e.g. realCount 4 and item 6 give page 2, and an audio on page 2 causes no
     * move. Returns true whenever the audio is found, even without a move, and false for a null
     * id, an empty list or a negative current item.
     */
    internal fun updateCurrentPage(audioId: String?, smoothScroll: Boolean): Boolean {
        if (null == audioId) {
            return false
        }

        val dataSource = fmAdapter.reviews
        if (dataSource.isEmpty()) {
            return false
        }

        val initPosition = mViewPager.currentItem
        if (initPosition < 0) {
            return false
        }

        val pageCount = fmAdapter.realCount

        var audioPosition = -1

        for (i in 0 until pageCount) {
            if (audioId == dataSource[i].audioId) {
                audioPosition = i
                break
            }
        }

        if (audioPosition != -1 && audioPosition != initPosition % fmAdapter.realCount) {
            goPage(audioPosition, smoothScroll)
            WRLog.log(Log.INFO, TAG, "updateCurrentPage audioId:$audioId audioPosition:$audioPosition")
        }

        return audioPosition != -1
    }

    /**
     * Jumps without animation, and only for a position from 0 to count - 1; other positions and an
     * empty list are ignored.
     */
    fun goPage(position: Int, smoothScroll: Boolean) {
        if (fmAdapter.reviews.isEmpty()) {
            return
        }
        if (position in 0..(fmAdapter.count - 1)) {
            mViewPager.setCurrentItem(position, false)
        }
    }

    /**
     * The request codes tell onFragmentResult which screen is returning.
     */
    companion object {
        protected val TAG: String = BaseFMFragment::class.java.simpleName
        const val INIT_REVIEW_SIZE = 5
        protected const val REQUEST_LECTURE_FRAGMENT = 1
        protected const val REQUEST_FM_USER = 2
        protected const val REQUEST_REVIEW_DETAIL = 3
    }
}
