/*
 * Shows one review in detail: the review header, a toolbar for like, comment and repost, and a
 * paged comment list with a chat editor for replies. Each change is reported to the caller through
 * setFragmentResult. Construction builds a quick "simple" future plus a RenderObservable that
 * pairs a local read with a network sync. refreshData then waits briefly on the future so
 * simpleRender can draw at once, and binds the RenderObservable, whose results pass through
 * onDataReceive into mReview and render(). The flags isNeedNewData, isSimpleData and
 * targetCommentId carry state between these steps, and subclasses supply the header view,
 * subscribeDetail and the render hooks. The companion routes scheme and push requests either into
 * the current fragment stack or into a new CalvaZaFragmentActivity.
 */
package com.tencent.calvaza.review.detail.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.DataSetObserver
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageButton
import android.widget.LinearLayout
import com.google.common.base.Optional
import com.google.common.base.Strings
import com.google.common.primitives.Ints
import com.jakewharton.rxbinding.view.RxView
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.chat.view.ChatEditor
import com.tencent.calvaza.commonwatcher.BookUnSupportWatcher
import com.tencent.calvaza.commonwatcher.ReviewCommentAddWatcher
import com.tencent.calvaza.commonwatcher.UserBlackedWatcher
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailMpFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.renderkit.RenderListener
import com.tencent.calvaza.renderkit.RenderObservable
import com.tencent.calvaza.ui.renderkit.RenderSubscriber
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.action.ReviewCommentAction
import com.tencent.calvaza.review.action.ReviewLikeAction
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.view.BaseReviewDetailHeaderView
import com.tencent.calvaza.review.fragment.ReviewFuncAggregationFragment
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewDetailDataChangeType
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import com.tencent.calvaza.review.view.TopBaSuperScriptButtonHolder
import moai.rx.ObservableResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.singlereviewservice.model.AddReviewBuilder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.rxutilies.WRDataFuture
import moai.core.utilities.string.StringExtention
import moai.core.watcher.Watchers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import retrofit2.HttpException
import rx.Observable
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.TimeUnit

/**
 * constructorData is read and also mutated: its one-shot flags (shouldScrollToComment,
 * shouldCommentsScrollToTop, shouldToastDelete) are cleared after they have been acted on, and
 * handlePush overwrites its from field.
 */
abstract class BaseReviewRichDetailFragment(open val constructorData: ReviewDetailConstructorData) : ListCombineEditorFragment(), UserBlackedWatcher, ReviewCommentAddWatcher, ReviewLikeAction, ReviewCommentAction, AnkoLogger {
    /**
     * The setter calls onSetReview on every assignment, including null and reassigning the same
     * object, so subclasses can react wherever the review is replaced: onDataReceive, refreshData
     * and loadMoreReviewComments.
     */
    protected var mReview: ReviewWithExtra? = null
        set(value) {
            field = value
            onSetReview()
        }
    protected var mTopBarReviewButtonHolder: TopBaSuperScriptButtonHolder? = null

    protected var mBook: Book? = null
    protected var mShareButton: ImageButton? = null
    protected var mBackButton: ImageButton? = null
    protected var topBarTitle: CharSequence? = null
    /**
     * Once true, render and simpleRender show only the deleted state. onErrorReceive sets it when
     * the load fails with the deletion error code.
     */
    var alreadyDeleted = false
    @Volatile
    protected var targetCommentId = -1
    /**
     * Set by gotoReviewDetailFragment for push entries. render() then likes the review once and
     * clears the flag, so a later re-render does not like it again.
     */
    var shouldAddLike = false
    /**
     * Passed to the adapter in initListView, so it must be set before the view is created, as
     * gotoReviewDetailFragment does.
     */
    var fromWeekly = false

    /**
     * Built by preLoadReview and consumed once by refreshData, which fetches it and then nulls it
     * so one RenderObservable is never bound twice.
     */
    private var mLoadReviewObservable: RenderObservable<ReviewWithExtra>? = null
    /**
     * Starts as the simple-review future from prepareFuture. It is replaced by a fresh full
     * reviewFuture whenever preLoadReview's local observable or getReviewWithExtraDataFromDB runs.
     */
    private var mGetReviewFuture: WRDataFuture<ReviewWithExtra>? = null
    /**
     * Created on first access through the overridable initAdapter, which passes the mReview of
     * that moment; the first access is in initListView.
     */
    protected val mAdapter: ReviewRichDetailAdapter by lazy {
        initAdapter()
    }

    protected var mHeaderView: BaseReviewDetailHeaderView? = null

    /** The review this one quotes, and whether it was deleted; set by subclasses in refreshExtraData. */
    protected var refReview: ReviewWithExtra? = null
    protected var isMIsRefReviewDeleted = false

    /**
     * Guards onScrollStateChanged against starting a second load-more while one is running;
     * loadMoreReviewComments sets it and its success callback clears it.
     */
    protected var isInLoadMore = false

    /**
     * Start time for the load timing log; -1 means timing never started, and logTime ignores
     * values of 0 or less.
     */
    private var mBeginTime: Long = -1
    /**
     * Once set, startLogTime and logTime stop doing anything. Errors, onDestroy, a slow step or
     * the "render" step set it.
     */
    private var isStopAnalyze = false
    /**
     * Set by the adapter's DataSetObserver on every data change, so _isNeedToScrollHideBars
     * measures the content again only after the list has changed.
     */
    private var mIsListViewContentHeightDirty = true
    /**
     * Sticky: once the content is found tall enough it stays true, and _isNeedToScrollHideBars
     * stops re-measuring it.
     */
    private var mNeedToScrollHideBars = false
    /**
     * Set whenever this screen starts another activity or fragment, and after repost or blacklist
     * events. The next refreshData then reloads the review from local storage and clears it.
     */
    private var isNeedNewData = false
    /**
     * True until the first onDataReceive. While true, scrolling does not trigger load-more, and
     * count changes against the earlier review are not reported.
     */
    private var isSimpleData = true
    /**
     * True when the latest data came from a network success. isReadyScrollToComment uses it so
     * scroll-to-comment is kept pending until fresh network data has been rendered.
     */
    protected var mIsAfterNetWork = false
    /**
     * Set in onResume; onPause resets it to 0 once the stay on this screen has been handled.
     */
    private var mStartResumeTime: Long = 0
    private var mStart_stamp: Long = 0
    /**
     * Lets subclasses stop render() from running checkAndScrollToComment.
     */
    var mCanCheckScrollToCommentInRender = true

    /**
     * A task subscribed exactly once, after the first successful onDataReceive render;
     * onErrorReceive drops it without running it.
     */
    protected var mPreparedTask: Observable<Boolean>? = null

    /**
     * Runs during construction, before any subclass property initializers, so overrides of
     * getSimpleReviewFuture and syncReviewNetWork must not depend on subclass fields.
     * prepareFuture must come first, so refreshData has a simple future to wait on before the full
     * one replaces it.
     */
    init {
        prepareFuture()
        preLoadReview()
    }


    /**
     * Takes mReview as it is at call time and, on a background scheduler, removes it from the
     * local store by id and attr, then reports DeleteReview to the caller. A null review does
     * nothing, and failures are only logged.
     */
    private fun deleteLocalReview() {
        Observable.just(mReview).subscribeOn(WRSchedulers.background()).subscribe({
            if (it != null) {
                val reviewIds = arrayListOf<Int>()
                reviewIds.add(it.id)
                WRKotlinService.of(SingleReviewService::class.java).deleteReviews(reviewIds,it.attr)
                val data = hashMapOf<String, Any>()
                data[RETURN_MODIFY_REVIEW_ID] = it.id
                data[RETURN_DATA_CHANGE_TYPE] = ReviewDetailDataChangeType.DeleteReview.ordinal
                setFragmentResult(Activity.RESULT_OK, data)
            }
        }, {
            WRLog.log(Log.ERROR, TAG, "showDeleted, delete review failed", it)
        })
    }

    /**
     * Each call returns a new future reading the review through getSimpleReview with the fixed
     * arguments 5, 20 and true. It reverses repostBy in place and prepares related reviews before
     * returning; the result may be null. It seeds mGetReviewFuture, so refreshData can draw
     * something quickly.
     */
    protected open fun getSimpleReviewFuture(): WRDataFuture<ReviewWithExtra> {
        return object : WRDataFuture<ReviewWithExtra>() {
            override fun init(): Observable<ReviewWithExtra> {
                return Observable.fromCallable {
                    val reviewWithExtra = WRKotlinService.of(SingleReviewService::class.java).getSimpleReview(constructorData.reviewId,5, 20, true)
                    reviewWithExtra?.repostBy?.reverse()
                    reviewWithExtra?.prepareRelatedReviews()
                    reviewWithExtra
                }
            }
        }
    }

    /**
     * Connects the RenderObservable to this fragment. Data goes to onDataReceive; errors first
     * hide the adapter's loading footer and then go to onErrorReceive. isNeedLoading returns
     * false, so the subscriber adds no loading indicator of its own, and the attached
     * RenderListener overrides nothing.
     */
    private fun getLoadReviewSubscriber(): RenderSubscriber<ReviewWithExtra> {
        val renderSubscriber = object : RenderSubscriber<ReviewWithExtra>() {
            override fun onDataReceive(result: ObservableResult<ReviewWithExtra>) {
                this@BaseReviewRichDetailFragment.onDataReceive(result)
            }

            override fun onErrorReceive(throwable: Throwable) {
                mAdapter.showLoading = false
                this@BaseReviewRichDetailFragment.onErrorReceive(throwable)
            }

            override fun isNeedLoading(): Boolean {
                return false
            }
        }
        renderSubscriber.setRenderListener(object : RenderListener<ReviewWithExtra> {})
        return renderSubscriber
    }


    /**
     * The getter builds a new future on every read, so each caller gets its own full load through
     * getReview(reviewId, true), with the same repostBy reversal and related-review preparation as
     * the simple future.
     */
    protected open val reviewFuture: WRDataFuture<ReviewWithExtra>
        get() = object : WRDataFuture<ReviewWithExtra>() {
            override fun init(): Observable<ReviewWithExtra> {
                return Observable.fromCallable {
                    val reviewWithExtra = WRKotlinService.of(SingleReviewService::class.java).getReview(constructorData.reviewId, true)
                    reviewWithExtra?.repostBy?.reverse()
                    reviewWithExtra?.prepareRelatedReviews()
                    reviewWithExtra
                }
            }
        }

    /**
     * A null or blank chapterUid opens the book from its start. Otherwise Integer.parseInt
     * converts the uid, which throws NumberFormatException for a non-numeric value, unlike the
     * tryParse path in gotoBookChapter. The slide animation is applied after the activity starts.
     */
    private fun gotoComicBookReader(review: ReviewWithExtra) {
        val intent = if (review.getChapterUid() == null || review.getChapterUid().isBlank()) {
            ReaderFragmentActivity.createIntentForReadBook(activity, review.getBook().getBookId(), review.getBook().getType())
        } else {
            ReaderFragmentActivity.createIntentForReadBookWithChapterUid(activity, review.getBook().getBookId(), review.getBook().getType(), Integer.parseInt(review.getChapterUid()))
        }
        startActivity(intent)
        activity?.overridePendingTransition(com.tencent.qbar.R.anim.slide_in_right, com.tencent.qbar.R.anim.slide_out_left)
    }

    /**
     * Wires the chat editor callbacks. Input counts as legal only when non-blank. Composing sends
     * the comment before hiding the keyboard, editor and emoji panel, so comment() still reads the
     * typed text.
     */
    private fun initEvent() {
        mChatEditor.setCallback(object : ChatEditor.ChatEditorCallback {
            override fun isInputLegal(inputText: String?): Boolean {
                return !StringExtention.isBlank(inputText)
            }

            override fun requireCompose() {
                // Length is counted in UTF-16 units of the editor text. Text over 1000 shows a
                // toast and nothing is sent, so the draft stays in the editor.
                if (mChatEditor.editText.text.toString().length > 1000) {
                    Toasts.s("输入的内容过长")
                    return
                }
                comment()
                hideKeyBoard()
                hideChatEditor()
                toggleQQFacePanel(false)
            }

            override fun requireShowEmojiPanel(isShow: Boolean) {
                toggleQQFacePanel(isShow)
            }

            override fun requireShowKeyboard(isShow: Boolean) {
                if (isShow) {
                    showKeyBoard()
                } else {
                    hideKeyBoard()
                }
            }

            override fun onCheckChanged(isChecked: Boolean) {
            }
        })
    }

    /**
     * A null result means the list gets no header view, and computeListHeaderHeight then counts 0.
     */
    protected abstract fun initHeaderView(): BaseReviewDetailHeaderView?

    protected fun onLoadReviewFail() {
        // Hides the main container and shows the load_error text in the empty view.
        showMainContainer(false, resources.getString(com.tencent.calvaza.qr.R.string.load_error))
    }

    /** Opens the list of reviews under [topic] (a topic tapped in the review's text). */
    protected fun goToTopicReviewListFragment(topic: String) {
        startFragment(com.tencent.calvaza.review.topic.fragment.TopicReviewListFragment(topic))
    }

    protected fun gotoFriendProfile(user: User) {
        hideKeyBoard()
    }

    /**
     * Opens another detail screen through ReviewFragmentEntrance. Because startFragment is
     * overridden, this also marks isNeedNewData for the return.
     */
    protected fun gotoReviewDetail(review: ReviewWithExtra) {
        startFragment(ReviewFragmentEntrance.getReviewRichDetailFragment(ReviewDetailConstructorData(review)))
    }

    /**
     * Does nothing but hide the keyboard when no review is loaded.
     */
    protected fun gotoReviewFuncAggregation(target: ReviewFuncAggregationFragment.TARGET) {
        hideKeyBoard()
        mReview?.let{
            startFragment(ReviewFuncAggregationFragment(it, target, false))
        }
    }

    /**
     * Chooses a target by book kind, using mBook. Comic books go to the comic reader.
     * App-supported books open either an MP story or the reader at the review's chapter. Other
     * books notify BookUnSupportWatcher. No review means only the keyboard is hidden.
     */
    protected fun gotoBookChapter() {
        hideKeyBoard()
        mReview?.let {
            if (it.book != null && BookHelper.isComicBook(mBook)) {
                gotoComicBookReader(it)
            } else if (BookHelper.isAppSupportBook(mBook)) {
                // The MP story path needs both a non-empty refMpReviewId and a range; otherwise
                // the review falls through to the reader.
                if (!it.extra?.refMpReviewId.isNullOrEmpty() && it.range != null) {
                    // The note is cloned from the review and its range parsed, so
                    // StoryDetailMpFragment can scroll to and highlight the quoted range.
                    val reviewNote = ReviewNote().apply { cloneFrom(it); parseRange() }
                    startFragment(StoryDetailMpFragment(MPReviewDetailConstructorData(it.extra?.refMpReviewId ?: "")
                            .apply {
                                mpScrollRangeNote = reviewNote
                                highlightScrollRangeNote = true
                            }))
                    // Leaves only the let block, skipping the reader launch after the MP fragment
                    // has been started.
                    return@let
                }
                // The chapter falls back to 0 when it cannot be parsed: "12" gives 12, while null
                // (turned into "") or "abc" makes tryParse return null and Optional yields 0.
                startActivity(ReaderFragmentActivity.createIntentForReadBook(activity, it.book.bookId,
                        Optional.fromNullable(Ints.tryParse(Strings.nullToEmpty(it.chapterUid))).or(0), it.range, it.reviewId, it.book.type))
                requireActivity().overridePendingTransition(com.tencent.qbar.R.anim.slide_in_right, com.tencent.qbar.R.anim.slide_out_left)
            } else {
                Watchers.of(BookUnSupportWatcher::class.java).bookUnSupport()
            }
        }
    }

    /**
     * A null book only hides the keyboard. promoteId travels with BookDetailFrom.ReviewDetail to
     * the book detail screen.
     */
    protected fun gotoBookDetail(book: Book?, promoteId: String) {
        hideKeyBoard()
        if (book != null) {
            val data = BookDetailEntranceData(BookDetailFrom.ReviewDetail, promoteId)
            BookEntrance.gotoBookDetailFragment(this, book, data)
        }
    }

    /**
     * Sets up the adapter before it is attached. The observer marks the content height dirty on
     * every data change, and the listener routes row actions back into this fragment.
     */
    protected open fun initListView() {
        mAdapter.setIsFromWeekly(fromWeekly)
        mAdapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                mIsListViewContentHeightDirty = true
            }
        })
        mAdapter.listener = object : ReviewRichDetailAdapter.ReviewDetailListener {
            override fun onLoadMore() {
                loadMoreReviewComments()
            }

            // Looks the comment up by commentId in both comments and hotComments. When it is in
            // both, only the regular copy goes through likeComment, and its isLike and likesCount
            // are then copied onto the hot copy so the two rows agree. Otherwise whichever copy
            // exists is liked. The adapter is refreshed in every case.
            override fun commentLike(commentId: String, view: View?) {
                val allComments = mReview?.comments?.let { comments ->
                    mReview?.comments?.firstOrNull { it.commentId == commentId }
                }
                val hotComment = mReview?.let {
                    mReview?.hotComments?.firstOrNull { it.commentId == commentId }
                }

                if (hotComment != null && allComments != null) {
                    subscription.add(likeComment(allComments, view))
                    hotComment.isLike = allComments.isLike
                    hotComment.likesCount = allComments.likesCount
                } else {
                    val likeComment = allComments ?: hotComment
                    likeComment?.let {
                        subscription.add(likeComment(it, view))
                    }
                }
                mAdapter.notifyDataSetChanged()
            }

            // Tapping one's own comment opens the comment dialog. Any other comment becomes the
            // reply target, and the editor opens labelled with the author's display name from
            // userHelper and anchored to the tapped row.
            override fun onClickComment(commentData: Comment?, position: Int, view: View) {
                if (commentData?.author == currentAuthor) {
                    showMyCommentDialog(commentData!!)
                } else {
                    targetCommentId = commentData?.id ?: -1
                    showChatEditor(ServiceHolder.userHelper.getUserNameShowForMySelf(commentData?.author
                            ?: null), position, view)
                }
            }

            override fun showCommentDialog(commentData: Comment) {
                showMyCommentDialog(commentData)
            }

            override fun onDelete() {
                showDeleteReviewDialog()
            }

            override fun onClickBookInfo(book: Book) {
                gotoBookDetail(book, OssSourceFrom.ReviewDetail.completeSource())
            }

            override fun onClickBookContentQuote() {
                gotoBookChapter()
            }

            override fun onClickReviewQuote() {
                hideKeyBoard()
            }

            override fun gotoProfile(user: User) {
                gotoFriendProfile(user)
            }

            override fun gotoFuncAggregation(target: ReviewFuncAggregationFragment.TARGET) {
                gotoReviewFuncAggregation(target)
            }

            override fun gotoBookReader(review: ReviewWithExtra) {
                gotoComicBookReader(review)
            }
        }
        // The adapter does not count header views, so the position is shifted by headerViewsCount.
        // Taps on rows that are not comments close the keyboard and the editor.
        mListView.setOnItemClickListener { _, _, position, _ ->
            val item = mAdapter.getItem(position - mListView.headerViewsCount)
            if (item == null || item !is Comment) {
                hideKeyBoard()
                hideChatEditor()
            }
        }
        mListView.setAdapter(mAdapter)
    }

    /**
     * The header is added before initListView calls setAdapter; older ListView versions reject
     * addHeaderView after an adapter has been set.
     */
    override fun initView() {
        mHeaderView = initHeaderView()
        if (mHeaderView != null) {
            mListView.addHeaderView(mHeaderView)
        }
        initListView()
    }

    /**
     * Measures again only when the adapter has changed, and only while the result is still false.
     * Example: the first call measures and gets false; later calls return false without measuring
     * until the data changes.
     */
    private fun _isNeedToScrollHideBars(): Boolean {
        if (mIsListViewContentHeightDirty) {
            mIsListViewContentHeightDirty = false
            if (!mNeedToScrollHideBars) {
                mNeedToScrollHideBars = isListViewHighEnoughToScrollHideBars()
            }
        }
        return mNeedToScrollHideBars
    }

    /**
     * The threshold is twice the screen height, e.g. 3840 px for a 1920 px screen. If the laid-out
     * children already span that much, the answer is true. Otherwise it adds the header height,
     * say 800, to estimated item heights until the 3040 still missing is covered.
     */
    private fun isListViewHighEnoughToScrollHideBars(): Boolean {
        mListView?.let {
            if (it.childCount > 0) {
                val threshHeight = UIUtil.DeviceInfo.getDeviceScreenHeight() * 2
                val lastIndex = it.childCount - 1
                val contentHeight = it.getChildAt(lastIndex).bottom - it.getChildAt(0).top
                if (contentHeight >= threshHeight) {
                    return true
                }
                var count = computeListHeaderHeight()
                if (count < threshHeight) {
                    count += computeListItemHeight(threshHeight - count)
                }
                return count >= threshHeight
            }
        }
        return false
    }

    /**
     * Before layout the header's height is 0. It is then measured at the list's exact width with
     * unconstrained height, after being given AbsListView.LayoutParams if it has none, so the
     * measured height is available early.
     */
    private fun computeListHeaderHeight(): Int {
        return if (mHeaderView == null) {
            0
        } else {
            if (mHeaderView!!.height == 0) {
                if (mHeaderView?.layoutParams == null) {
                    mHeaderView?.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                mHeaderView?.measure(View.MeasureSpec.makeMeasureSpec(mListView.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(mListView.height, View.MeasureSpec.UNSPECIFIED))
                return mHeaderView?.measuredHeight ?: 0
            } else {
                return mHeaderView?.height ?: 0
            }
        }
    }

    /**
     * Adds estimated item heights from the first item and stops once the sum reaches
     * minHeightThatStop. With estimates 500, 700 and 900 and a stop of 1000, it returns 1200 after
     * two items. An empty adapter gives 0.
     */
    private fun computeListItemHeight(minHeightThatStop: Int): Int {
        var listItemHeight = 0
        if (mAdapter.count > 0) {
            var i = 0
            val count = mAdapter.count
            while (i < count) {
                val estimatedHeight = mAdapter.getItemViewEstimatedHeight(i)
                listItemHeight += estimatedHeight
                if (listItemHeight >= minHeightThatStop) {
                    break
                } else {
                    i++
                }
            }
        }
        return listItemHeight
    }

    /**
     * Stores the title that render and simpleRender later set. It creates mBackButton, which
     * subscribe needs in order to attach the click handler.
     */
    override fun configTopBar(topBar: TopBarLayout) {
        super.configTopBar(topBar)
        topBarTitle = defaultTopBarTitle()
        mBackButton = topBar.addLeftBackImageButton()
    }

    protected open fun defaultTopBarTitle(): String{
        return ""
    }

    protected open fun getTopBarSubTitle(): CharSequence? {
        return null
    }

    /**
     * False for comic books, judged by mBook, so it reflects the book only after a review has
     * loaded.
     */
    protected open fun needTopBarReviewButton(): Boolean {
        return !BookHelper.isComicBook(mBook)
    }

    override fun onQuoteBegin(data: ReviewWithExtra) {}

    /**
     * The timer starts before the view is built. Light-read entries with a known reviewType log
     * action 1 with a 0.0 value, and reviewType 16 also logs the MP article URL.
     */
    override fun onCreateView(): View {
        startLogTime()
        val view = super.onCreateView()
        if (constructorData.from == RichDetailFrom.BookLightRead && constructorData.reviewType != -1) {
            mStart_stamp = System.currentTimeMillis()
            OsslogCollect.logLightReadReview(1, 0.0, constructorData.fromBookId, constructorData.reviewType)
            if (constructorData.reviewType == 16) {
                OsslogCollect.logLightReadMpArticle(1, 0.0, constructorData.fromBookId, constructorData.fromMp_url)
            }
        }
        return view
    }

    /**
     * Stops timing analysis so no timing is logged after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopAnalyze()
    }

    /**
     * Acts only when the repost box is checked. It builds a quote review from the comment text and
     * this review's id, using an empty book id when the book or its id is missing. It sends the
     * review with TAG as the request id, so localReviewAdd can tell the echo apart, and then posts
     * a refresh that reloads the review from storage.
     */
    override fun onDoComment(review: Review, comment: Comment, repost: Boolean) {
        if (mChatEditor.repostCheckBox.isChecked()) {
            val reviewBuilder = AddReviewBuilder()
                    .setBookId(if (review.book == null) "" else review.book.bookId ?: "")
                    .setContent(comment.content).setRefReviewId(review.reviewId)
            // The original id prefers originalReviewId, then refReviewId. Example: a review that
            // itself quotes review B passes B on as the original.
            if (review.originalReviewId != null && !review.originalReviewId.isBlank()) {
                reviewBuilder.setOriginalReviewId(review.originalReviewId)
            } else if (review.refReviewId != null && !review.refReviewId.isBlank()) {
                reviewBuilder.setOriginalReviewId(review.refReviewId)
            }
            WRKotlinService.of(SingleReviewService::class.java).addQuoteReview(reviewBuilder,
                    TAG)
            runOnMainThread({
                isNeedNewData = true
                refreshData()
            }, 0)
        }
    }

    /**
     * The arguments are ignored; the caller only receives an empty OK result.
     */
    override fun onQuoteFinish(resultCode: Int, data: HashMap<String, Any>) {
        setFragmentResult(Activity.RESULT_OK, EMPTY_RESULT)
    }

    /**
     * Every local review addition raises refCount by one and re-renders the repost count. When the
     * request id equals TAG, the addition came from this screen's own repost, so onQuoteFinish
     * reports it instead of passing the event to super. Nothing happens while no review is loaded.
     */
    override fun localReviewAdd(review: Review, requestId: String?) {
        mReview?.let {
            if (TAG == requestId) {
                it.refCount++
                renderRepost()
                onQuoteFinish(Activity.RESULT_OK, hashMapOf())
            } else {
                super.localReviewAdd(review, requestId)
                it.refCount++
                renderRepost()
            }
        }
    }

    /**
     * Re-renders the repost button and the adapter, then reports RepostReview with the review id
     * to the caller.
     */
    override fun onRepost(review: ReviewWithExtra, isRepost: Boolean) {
        mToolBar.renderRepost(review)
        mAdapter.review = mReview
        val data = hashMapOf<String, Any>()
        data[RETURN_MODIFY_REVIEW_ID] = review.id
        data[RETURN_DATA_CHANGE_TYPE] = ReviewDetailDataChangeType.RepostReview.ordinal
        setFragmentResult(Activity.RESULT_OK, data)
    }

    override fun onRepostCostTime(costTime: Long) {}

    override fun onResume() {
        super.onResume()
        mStartResumeTime = System.currentTimeMillis()
    }

    /**
     * The stay is handled only for a positive time since onResume with a loaded review; when
     * needLogReviewDetailStay is true, the start time is reset so the same stay is not handled
     * twice.
     */
    override fun onPause() {
        super.onPause()
        val current = System.currentTimeMillis()
        if (mStartResumeTime > 0 && current - mStartResumeTime > 0) {
            if (mReview != null) {
                if (needLogReviewDetailStay()) {
                    mStartResumeTime = 0
                }
            }
        }
    }

    open protected fun needLogReviewDetailStay(): Boolean{
        return true
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        super.onScrollStateChanged(view, scrollState)
        // Load-more starts only when scrolling has stopped, full data has arrived, the adapter
        // shows its loading footer, the list cannot scroll further down and no load is running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isSimpleData && mAdapter.showLoading
                && !view.canScrollVertically(1) && !isInLoadMore) {
            info { "$TAG trigger load more" }
            loadMoreReviewComments()
        }
    }

    /**
     * Back clicks hide the keyboard and editor before popping, so no input window outlives the
     * screen. Each toolbar action also logs action 3 for light-read entries. initEvent and
     * subscribeDetail run last.
     */
    override fun subscribe(subscription: CompositeSubscription) {
        mBackButton?.let {
            subscription.add(
                    RxView.clicks(it).subscribe {
                        hideKeyBoard()
                        hideChatEditor()
                        popBackStack()
                    }

            )
        }
        // Clearing targetCommentId makes the reply go to the review itself; the editor opens with
        // no name, an Int.MAX_VALUE position and no anchor view.
        mToolBar.onCommentClick = {
            targetCommentId = -1
            showChatEditor(null, Int.MAX_VALUE, null)
            if (constructorData.from == RichDetailFrom.BookLightRead && constructorData.reviewType != -1) {
                OsslogCollect.logLightReadReview(3 ,0.0, constructorData.fromBookId, constructorData.reviewType)
                if (constructorData.reviewType == 16) {
                    OsslogCollect.logLightReadMpArticle(3, 0.0, constructorData.fromBookId, constructorData.fromMp_url)
                }
            }
        }
        mToolBar.onPraiseClick = {
            like(mReview, false)
            if (constructorData.from == RichDetailFrom.BookLightRead && constructorData.reviewType != -1) {
                OsslogCollect.logLightReadReview(3 ,0.0, constructorData.fromBookId, constructorData.reviewType)
                if (constructorData.reviewType == 16) {
                    OsslogCollect.logLightReadMpArticle(3, 0.0, constructorData.fromBookId, constructorData.fromMp_url)
                }
            }
        }
        mToolBar.onRepostClick = {
            shareReview(mReview, 3, mToolBar.repostContainer,
                    false)
            if (constructorData.from == RichDetailFrom.BookLightRead && constructorData.reviewType != -1) {
                OsslogCollect.logLightReadReview(3 ,0.0, constructorData.fromBookId, constructorData.reviewType)
                if (constructorData.reviewType == 16) {
                    OsslogCollect.logLightReadMpArticle(3, 0.0, constructorData.fromBookId, constructorData.fromMp_url)
                }
            }
        }
        initEvent()
        subscribeDetail(subscription)
    }

    protected abstract fun subscribeDetail(subscription: CompositeSubscription)

    open protected fun renderTopBar() {
    }

    /**
     * Full render after data arrives. A deleted review shows only the deleted state. Otherwise it
     * sets the titles, turns the editor's extra repost option off when the review cannot be
     * reposted, and draws the header, toolbar and comments. A null review leaves the empty view.
     * onRender is called at the end in every case except deletion.
     */
    protected fun render() {
        startLogTime()
        if (alreadyDeleted) {
            showDeleted()
            onRender(false, true, null)
            return
        }
        mReview?.let {
            mTopBar.setTitle(topBarTitle)
            mTopBar.setSubTitle(getTopBarSubTitle())
            mChatEditor.extraFuncType = if (ReviewHelper.isReviewCanNotSendWithRepost(it))
                ChatEditor.ExtraFuncType.None else ChatEditor.ExtraFuncType.Comment
            if (alreadyDeleted) {
                showDeleted()
            } else {
                showMainContainer(true, null)
                renderTopBar()
                mHeaderView?.render(it)
                renderToolBar()
                if (showToolBarAndComments()) {
                    // The like path skips the direct adapter update because afterLikeReview
                    // assigns the review to the adapter itself; the flag is cleared so the like
                    // happens once.
                    if (shouldAddLike) {
                        like(it, false)
                        shouldAddLike = false
                    } else {
                        mAdapter.review = it
                    }
                    refreshCommentsEmptyView()
                    if(mCanCheckScrollToCommentInRender) {
                        checkAndScrollToComment()
                    }
                    // The scroll waits 500 ms so the new comment rows are laid out; the flag is
                    // cleared afterwards, so it fires for one render only.
                    if (constructorData.shouldCommentsScrollToTop) {
                        runOnMainThread({
                            scrollCommentToTop()
                            constructorData.shouldCommentsScrollToTop = false
                        },500)
                    }
                }
            }

        } ?: showMainContainer(false, null)

        onRender(false, false, mReview)
    }

    /**
     * Called from refreshData right after simpleRender with the review the quick future returned,
     * which may be null.
     */
    open protected fun reviewRender(reviewWithExtra: ReviewWithExtra?){
    }


    open protected fun refreshCommentsEmptyView(){
    }

    /**
     * Hook run by the mReview setter after every assignment.
     */
    open protected fun onSetReview(){
    }

    /**
     * Return定位到指定位置标识
     */
    open protected fun checkAndScrollToComment() {
        // The flag is cleared only when isReadyScrollToComment allows it, by default after network
        // data. A local render still scrolls, but leaves the flag set, so the network render
        // scrolls again once the comments are complete.
        if (constructorData.shouldScrollToComment) {
            if (isReadyScrollToComment()) {
                constructorData.shouldScrollToComment = false
            }
            runOnMainThread({
                scrollToTheComment(constructorData.scrollToComment)
            }, 100)
        }
    }

    /**
     * isSimpleRender is true from simpleRender and false from render; isDeleted true comes with a
     * null review.
     */
    open protected fun onRender(isSimpleRender: Boolean, isDeleted: Boolean, review: ReviewWithExtra?) {
    }

    /**
     * 是否准备好定位到评论
     */
    protected open fun isReadyScrollToComment(): Boolean {
        return mIsAfterNetWork
    }

    /**
     * Called after every assignment of a loaded review in onDataReceive and refreshData, before
     * mBook is updated.
     */
    open protected fun refreshExtraData() {
    }

    /**
     * When false, render and simpleRender skip the adapter and comment updates.
     */
    open protected fun showToolBarAndComments(): Boolean {
        return true
    }

    /**
     * @param errorTitleText 载入失败之后的错误提示文案
     */
    protected open fun showMainContainer(isShow: Boolean, errorTitleText: String?) {
        // INVISIBLE keeps the container's layout space while the empty view is shown. A null or
        // empty errorTitleText uses the empty view's show(true) form; otherwise the text is shown.
        if (isShow) {
            mMainContainer.visibility = View.VISIBLE
            mEmptyView.hide()
        } else {
            mMainContainer.visibility = View.INVISIBLE
            if (Strings.isNullOrEmpty(errorTitleText)) {
                mEmptyView.show(true)
            } else {
                mEmptyView.show(errorTitleText, null)
            }
        }
    }

    /**
     * Leaving for another activity marks the data stale, so the next refreshData reloads from
     * storage.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        isNeedNewData = true
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        isNeedNewData = true
    }

    /**
     * The flag is set before delegating, so it holds even if starting the fragment throws.
     */
    override fun startFragment(fragment: QMUIFragment): Int {
        isNeedNewData = true
        return super.startFragment(fragment)
    }

    /**
     * Sold-out reviews hide the toolbar here, but nothing here shows it again;
     * toggleToolBarVisibility decides visibility otherwise.
     */
    internal fun renderToolBar() {
        if (ReviewHelper.isSoldOut(mReview)) {
            mToolBar.visibility = View.GONE
        }
        renderRepost()
        renderComment()
        renderLike()
    }

    /**
     * Returns null when no review is loaded; otherwise Unit after rendering the praise state.
     */
    protected open fun renderLike(): Unit?{
       return  mReview?.let {
            mToolBar.renderPraise(it)
        }
    }

    protected open fun renderComment(): Unit?{
        return mReview?.let {
            mToolBar.renderComment(it)
        }
    }

    protected open fun renderRepost(): Unit?{
        return  mReview?.let {
            mToolBar.renderRepost(it)
        }
    }

    override fun toggleToolBarVisibility(show: Boolean) {
        // A sold-out review keeps the toolbar hidden even when show is true.
        mToolBar.visibility = if (show && !ReviewHelper.isSoldOut(mReview)) View.VISIBLE else View.GONE
    }

    override fun onShowChatEditor() {
        showDraft()
    }

    /**
     * The stored draft under the current key is removed first and re-saved only when the input is
     * non-blank, so closing an empty editor leaves no draft behind.
     */
    override fun onHideChatEditor() {
        super.onHideChatEditor()
        removeDraft()
        if (mChatEditor.isInputLegal()) {
            addDraft()
        }
    }

    /**
     * Searches comments and hot comments together for the numeric targetCommentId; -1 or no match
     * means the reply goes to the review. The text is read and the editor cleared before the
     * comment is handed to ReviewCommentAction.
     */
    protected open fun comment() {
        mReview?.let {
            val allComments = arrayListOf<Comment>()
            allComments.addAll(it.comments)
            it.hotComments?.let {
                allComments.addAll(it)
            }

            val comment = if (targetCommentId != -1) allComments.firstOrNull { it.id == targetCommentId } else null
            val msg = mChatEditor.editText.text.toString()
            mChatEditor.editText.setText("")
            this.comment(it, comment, msg)
        }
    }

    private fun startLogTime() {
        if (!isStopAnalyze) {
            mBeginTime = System.currentTimeMillis()
        }
    }

    /**
     * Logs the milliseconds since mBeginTime and passes them to action1. Timing stops after any
     * step over MAX_TIME or after the "render" step. Example: a step at 1200 ms logs 1200 and
     * stops further timing.
     */
    private fun logTime(methodName: String, action1: (time: Long) -> Unit) {
        if (mBeginTime > 0 && !isStopAnalyze) {
            val time = System.currentTimeMillis() - mBeginTime
            WRLog.log(Log.INFO, TAG, "$methodName:$time")
            action1(time)
            if (time > MAX_TIME) {
                stopAnalyze()
            }
            if (methodName == "render") {
                stopAnalyze()
            }
        }
    }

    private fun stopAnalyze() {
        isStopAnalyze = true
    }

    /**
     * Null data shows load_error. Otherwise it reports an empty result when full data was already
     * shown and any of the four counts changed, installs the new review, shows the deleted-comment
     * toast if needed, and renders once any running animation ends.
     */
    private fun onDataReceive(result: ObservableResult<ReviewWithExtra>?) {
        val review = result?.result
        if (result == null || review == null) {
            WRLog.log(Log.ERROR, TAG, "onDataReceive review is null:" + constructorData.reviewId)
            showMainContainer(false, resources.getString(com.tencent.calvaza.qr.R.string.load_error))
        } else {
            showMainContainer(true, null)
            mReview?.let {
                // The comparison runs before mReview is replaced, so it is old against new.
                // Example: commentsCount going from 10 to 11 reports EMPTY_RESULT.
                if (!isSimpleData &&
                        (it.commentsCount != review.commentsCount ||
                                it.likesCount != review.likesCount ||
                                it.repostCount != review.repostCount ||
                                it.listenCount != review.listenCount)) {
                    setFragmentResult(Activity.RESULT_OK, EMPTY_RESULT)
                }
            }
            isSimpleData = false
            mReview = review
            refreshExtraData()
            mBook = mReview?.book
            // Only network results are trusted here: if the comment to scroll to is missing from
            // the loaded comments, a toast appears 300 ms later and the flag is cleared so it
            // shows once.
            if (constructorData.shouldToastDelete && result.type == ObservableResult.ResultType.NETWORK_SUCCESS) {
                if (!(mReview?.comments?.any { StringExtention.equals(it.commentId, constructorData.scrollToComment) } ?: false)) {
                    constructorData.shouldToastDelete = false
                    mMainContainer.postDelayed({ Toasts.s(com.tencent.calvaza.eink.R.string.review_comment_delete) }, 300)
                }
            }
            mIsAfterNetWork = result.type == ObservableResult.ResultType.NETWORK_SUCCESS
            // The prepared task runs after render and is nulled, so it fires at most once, after
            // the first successful render.
            runAfterAnimation {
                render()
                mPreparedTask?.subscribe()
                mPreparedTask = null
            }
        }
    }

    /**
     * A HttpException with errorCode -2031, or an earlier deletion, switches to the deleted state.
     * Without any review it shows the load failure; with local data it leaves the content to
     * onLoadReviewFailWithLocalData. The pending prepared task is dropped in every case.
     */
    private fun onErrorReceive(throwable: Throwable?) {
        stopAnalyze()
        if (alreadyDeleted || (throwable != null && throwable is HttpException && throwable.errorCode == -2031)) {
            alreadyDeleted = true;
            showDeleted()
        } else if (mReview == null) {
            onLoadReviewFail()
        } else {
            onLoadReviewFailWithLocalData()
        }
        WRLog.log(Log.ERROR, TAG, "onErrorReceive", throwable)
        mPreparedTask = null
    }

    protected open fun onLoadReviewFailWithLocalData() {
    }

    /**
     * When the dialog emits 3, the comment is removed by commentId from both lists. For any
     * emitted option, the adapter, comment count and empty view are refreshed and an empty result
     * is reported.
     */
    protected open fun showMyCommentDialog(comment: Comment) {
        hideKeyBoard()
        mReview?.let {
            ReviewUIHelper.showCommentDialog(
                    context,
                    it,
                    comment
            ).subscribe { option ->
                if (option == 3) {
                    it.comments.removeAll { it.commentId == comment.commentId }
                    it.hotComments = it.hotComments?.filter { hot -> hot.commentId != comment.commentId }
                }
                mAdapter.review = it
                mToolBar.renderComment(it)
                refreshCommentsEmptyView()
                setFragmentResult(Activity.RESULT_OK, EMPTY_RESULT)
            }
        }
    }

    /**
     * Places the first comment just above the editor. If its row is off screen, it aims at the
     * next position. With keyboard measurements, the offset subtracts keyboard, row, editor box,
     * padding and list top from the original view height. Without them the row sits at the list
     * bottom: list 1600, row 200, padding 0 give 1400. Past the adapter's end it falls back to
     * setSelection.
     */
    private fun scrollCommentToTop() {
        val size = mReview?.comments?.size ?: 0
        if (size > 0) {
            val position = mAdapter.getCommentListViewPosition(0)
            val visiblePosition = mListView.headerViewsCount + position - mListView.firstVisiblePosition
            val targetCommentView = mListView.getChildAt(visiblePosition)
            var firstVisiblePosition = position
            if (targetCommentView == null) {
                firstVisiblePosition++
            }
            val height = if (targetCommentView != null) targetCommentView.height else 0
            val selectionHeightLeft = mListView.height - height - mListView.paddingTop
            val offset: Int
            val chatEditorHeight = mChatEditorBox.height
            if (mKeyboardHeight != -1 && mViewOriginHeight != -1) {
                offset = mViewOriginHeight - mKeyboardHeight - height - chatEditorHeight - mListView.paddingTop - mListView.top
            } else {
                offset = selectionHeightLeft
            }
            if (firstVisiblePosition >= mAdapter.count) {
                mListView.setSelection(mListView.headerViewsCount + mAdapter.getCommentListViewPosition(0))
            } else {
                mListView.setSelectionFromTop(mListView.headerViewsCount + firstVisiblePosition, offset)
            }
        }
    }

    protected fun removeDraft() {
        generateDraftKey()?.let {
            WRKotlinService.of(SingleReviewService::class.java).removeDraft(it)
        }
    }


    /**
     * The key is "<reviewId>_<authorId>", where the author is the reply target's author when that
     * comment is found, else the review's author. Review 42 replying to user 7 gives "42_7";
     * replying to the review by author 3 gives "42_3". No review gives null.
     */
    protected fun generateDraftKey(): String? {
        return mReview?.let {
            val reviewComment = if (targetCommentId != -1) {
                it.comments.firstOrNull { comment -> comment.id == targetCommentId }
                        ?: it.hotComments?.firstOrNull { comment -> comment.id == targetCommentId }
            } else null
            val commentAuthor = reviewComment?.author
            StringBuilder(it.id.toString()).apply {
                append("_");append(if (commentAuthor != null) commentAuthor.id else it.author.id)
            }.toString()
        }
    }

    /**
     * Restores a stored draft with the caret at its end and the repost box state; otherwise clears
     * both, so an old reply target's text never carries over.
     */
    protected fun showDraft() {
        val draft = generateDraftKey()?.let {
            WRKotlinService.of(SingleReviewService::class.java).getDraft(it)
        }
        if (draft != null && !draft.content.isNullOrEmpty()) {
            mChatEditor.editText.setText(draft.content)
            mChatEditor.editText.setSelection(draft.content.length)
            mChatEditor.repostCheckBox.isChecked = draft.isCommentWithRepost

        } else {
            mChatEditor.editText.setText("")
            mChatEditor.repostCheckBox.isChecked = false
        }
    }

    /**
     * Saves the editor text and repost flag under the current key; nothing is saved without a
     * review.
     */
    protected fun addDraft() {
        generateDraftKey()?.let {
            WRKotlinService.of(SingleReviewService::class.java).addDraft(it, mChatEditor.editText.text.toString(), mChatEditor.repostCheckBox.isChecked)
        }
    }

    /**
     * Blocks on get() in whichever thread subscribes, after replacing mGetReviewFuture with a
     * fresh full-review future.
     */
    protected open fun getReviewWithExtraDataFromDB(): Observable<ReviewWithExtra>{
        return Observable.fromCallable {
            mGetReviewFuture = reviewFuture
            mGetReviewFuture?.get()
        }
    }

    /**
     * 加载更多评论
     */
    private fun loadMoreReviewComments() {
        // Error state is reset before the request, so a retry after a failure clears the error
        // footer. On success the returned review replaces mReview and the adapter.
        isInLoadMore = true
        mAdapter.hasLoadingError = false
        mAdapter.notifyLoadingError()
        mReview?.let {
            bindObservable<ReviewWithExtra>(
                    WRKotlinService.of(SingleReviewService::class.java).loadMoreReviewComments(it),
                    onNext = {
                        mReview = it
                        mAdapter.review = mReview
                        isInLoadMore = false
                    },
                    onError = {
                        WRLog.log(Log.ERROR, TAG, "load more review comments failed", it)
                        mAdapter.hasLoadingError = true
                        mAdapter.notifyLoadingError()
                    }
            )
        }
    }

    /**
     * Runs in phases. With no review, it waits up to 200 ms on the quick future for a simple
     * render. It then rebuilds the preload if the review is still missing, binds the
     * RenderObservable once, and reloads from storage when isNeedNewData is set. It returns 0.
     */
    override fun refreshData(): Int {
        if (mReview == null && mGetReviewFuture != null) {
            // A timeout or a load error lands in the catch, which stops timing and continues with
            // the phases below.
            try {
                startLogTime()
                mReview = mGetReviewFuture?.get(200, TimeUnit.MILLISECONDS)
                refreshExtraData()
                mBook = mReview?.book
                simpleRender()
                reviewRender(mReview)
            } catch (e: Exception) {
                stopAnalyze()
                e.printStackTrace()
            }

        }
        // With nothing to show, the screen stays empty and a fresh RenderObservable replaces any
        // unused one before it is bound below.
        if (mReview == null) {
            showMainContainer(false, null)
            preLoadReview()
        }

        val loadReviewObservable = mLoadReviewObservable
        if (loadReviewObservable != null) {
            if (mReview == null) {
                showMainContainer(false, null)
            }
            bindObservable(
                    loadReviewObservable.fetch(),
                    getLoadReviewSubscriber()
            )
            mLoadReviewObservable = null
        }
        if (isNeedNewData) {
            if (mReview == null) {
                showMainContainer(false, null)
            }
            bindObservable(getReviewWithExtraDataFromDB(),
                    onNext = {
                        if (it != null) {
                            val result = ObservableResult(ObservableResult.ResultType.LOCAL_SUCCESS, it)
                            // Comments are re-read locally from offset 0 with the number already
                            // shown, or 100 when none are. Example: 35 shown comments re-read 35.
                            // The result goes through onDataReceive as LOCAL_SUCCESS.
                            it.comments = WRKotlinService.of(SingleReviewService::class.java).getCommentsByReviewId(it.id,
                                    0, mReview?.comments?.size ?: 100, true);
                            onDataReceive(result)
                        }
                    }, onError = {
                onErrorReceive(it)
            })
            isNeedNewData = false
        }

        // Makes sure the caller receives an OK result even when nothing changed.
        if (constructorData.forcedNeedResult) {
            setFragmentResult(Activity.RESULT_OK, hashMapOf<String, Any>())
        }
        return 0
    }


    /**
     * Quick first draw from the simple future: the same steps as render, but with no editor
     * configuration, no like, no scrolling and no empty-comments refresh.
     */
    protected fun simpleRender() {
        if (alreadyDeleted) {
            showDeleted()
            onRender(true, true, null)
            return
        }
        mReview?.let {
            mTopBar.setTitle(topBarTitle)
            mTopBar.setSubTitle(getTopBarSubTitle())
            if (alreadyDeleted) {
                showDeleted()
            } else {
                showMainContainer(true, null)
                renderTopBar()
                mHeaderView?.render(it)
                renderToolBar()
                if (showToolBarAndComments()) {
                    mAdapter.review = it
                    WRLog.log(Log.VERBOSE, TAG, "showLoading:" + mAdapter.showLoading + ", mReview:" + mReview + ", size:" + mReview?.comments?.size +
                            ", commentsCount:" + mReview?.commentsCount)
                }
            }
        } ?: showMainContainer(false, null)
        onRender(true, false, mReview)
    }

    /**
     * Hook handlePush calls for PUSH_ACTION_COMMENT with the push's comment id.
     */
    open fun prepareCommentTask(commentId: String) {
    }

    protected fun prepareFuture() {
        mGetReviewFuture = getSimpleReviewFuture()
    }

    /**
     * The local read swaps in the full reviewFuture and waits on it; an error turns into a null
     * item instead of ending the stream. It is paired with the network sync in the
     * RenderObservable that refreshData binds.
     */
    protected fun preLoadReview() {
        val localObservable = Observable.fromCallable {
            mGetReviewFuture = reviewFuture
            mGetReviewFuture?.get()
        }.onErrorResumeNext { Observable.just<ReviewWithExtra>(null) }
        val netObservable = syncReviewNetWork()
        mLoadReviewObservable = RenderObservable<ReviewWithExtra>(localObservable, netObservable)
    }

    protected open fun getShowRelatedReview(): Boolean { //加载展现资讯
        return true
    }

    /**
     * 网络加载评论
     */
    protected open fun syncReviewNetWork(): Observable<Boolean> {
        return WRKotlinService.of(SingleReviewService::class.java)
                .syncReviewByReviewId(constructorData.reviewId, false)
                .flatMap { synced ->
                    if (getShowRelatedReview()) WRKotlinService.of(SingleReviewService::class.java).loadRelatedReviews(constructorData.reviewId).map {
                        return@map synced
                    } else {
                        return@flatMap Observable.just(synced)
                    }

                }

    }


    /**
     * Shows the deleted message, removes the local copy and reports DeleteReview to the caller,
     * then hides the share button.
     */
    protected fun showDeleted() {
        showMainContainer(false, resources.getString(com.tencent.calvaza.eink.R.string.revie_deleted))
        deleteLocalReview()
        mShareButton?.visibility = View.GONE
    }

    /**
     * On confirm, the delete request is subscribed with no handlers, the id, chapterUid (or "")
     * and DeleteReview type are reported, and the screen pops even when no review is loaded.
     * Cancel only dismisses the dialog.
     */
    private fun showDeleteReviewDialog(){
        hideKeyBoard()
        hideChatEditor()
        QMUIDialog.MessageDialogBuilder(activity)
                .setTitle(com.tencent.calvaza.eink.R.string.remind)
                .setMessage(com.tencent.calvaza.eink.R.string.review_sure_delete)
                .addAction(
                        com.tencent.calvaza.qr.R.string.cancel
                ) { dialog,
                    _ ->
                    dialog.dismiss()
                }
                .addAction(
                        com.tencent.calvaza.qr.R.string.sure
                ) { dialog,
                    _ ->
                    val review = mReview
                    if (review != null) {
                        WRKotlinService.of(SingleReviewService::class.java).deleteReviewObservable(review).subscribe()
                        val data = HashMap<String, Any>()
                        data[RETURN_MODIFY_REVIEW_ID] = review.id
                        data[RETURN_MODIFY_REVIEW_CHAPTER_UID] = review.chapterUid ?: ""
                        data[RETURN_DATA_CHANGE_TYPE] = ReviewDetailDataChangeType.DeleteReview.ordinal
                        setFragmentResult(Activity.RESULT_OK, data)
                    }
                    popBackStack()
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * fromOldToNew is false, the same value the toolbar like passes.
     */
    protected open fun initAdapter(): ReviewRichDetailAdapter{
        val adapter = ReviewRichDetailAdapter(this, mReview)
        adapter.fromOldToNew = false
        return adapter
    }

    override fun isNeedToScrollHideBars(): Boolean {
        // The base condition is checked first, so the content height is measured only when the
        // base allows bar hiding.
        return super.isNeedToScrollHideBars() && _isNeedToScrollHideBars()
    }

    /**
     * After blacklist changes, the toolbar is redrawn and the review reloaded from storage so the
     * changed state shows.
     */
    override fun onUserBlacked(isBlackUser: Boolean, isBlackMe: Boolean) {
        ReviewUIHelper.showUserBlackedToast(isBlackUser, isBlackMe)
        renderToolBar()
        isNeedNewData = true
        refreshData()
    }

    /**
     * Marks the comment as posted from a detail list and queues the request. It reports
     * CommentReview, then re-renders the count and list. The scroll is posted so the new row is
     * laid out first, and happens only for comments on the review, not replies.
     */
    override fun afterCommentReview(review: Review, comment: Comment, repost: Boolean) {
        comment.isDetailList = true
        subscription.add(doComment(review, comment))
        val data = hashMapOf<String, Any>()
        data[RETURN_MODIFY_REVIEW_ID] = review.id
        data[RETURN_DATA_CHANGE_TYPE] = ReviewDetailDataChangeType.CommentReview.ordinal
        setFragmentResult(Activity.RESULT_OK, data)
        mReview?.let {
            mToolBar.renderComment(it)
        }
        mAdapter.review = mReview
        refreshCommentsEmptyView()
        mListView.post {
            if (comment.toCommentId.isNullOrBlank()) {
                scrollCommentToTop()
            }
        }
    }

    override fun getCommentView(): LinearLayout {
        return mToolBar.commentContainer
    }

    override fun like(review: Review?, fromOldToNew: Boolean, likeView: View?) {
        // For a push-requested like, isLike is forced to false first, so the like action starts
        // from the unliked state.
        if (shouldAddLike && review != null) {
            review.isLike = false
        }
        super<ReviewLikeAction>.like(review, fromOldToNew, likeView)
    }

    override fun getLikeView(): View? {
        return mToolBar.praiseContainer
    }

    /**
     * Queues the like request, re-renders the praise button and reports LikeReview with the new
     * isLike to the caller, then refreshes the adapter.
     */
    override fun afterLikeReview(review: Review, fromOldToNew: Boolean, likeView: View?) {
        subscription.add(doLike(review, likeView))
        mReview?.let { mToolBar.renderPraise(it) }
        val data = HashMap<String, Any>()
        data[RETURN_MODIFY_REVIEW_ID] = review.id
        data[RETURN_MODIFY_LIKE_RESULT] = review.isLike
        data[RETURN_DATA_CHANGE_TYPE] = ReviewDetailDataChangeType.LikeReview.ordinal
        setFragmentResult(Activity.RESULT_OK, data)
        mAdapter.review = mReview
    }

    override fun scrollForCommentReview() {
        scrollCommentToTop()
    }

    /**
     * Finds the comment's index by commentId and converts it to a list position. When the comment
     * is not visible, it selects it at the top and checks after layout: if now visible, focus is
     * cleared and the flag reset; otherwise it retries after 100 ms. An id not among the loaded
     * comments does nothing.
     */
    protected fun scrollToTheComment(commentId: String?){
        val comments = mReview?.comments
        val size = comments?.size ?: 0
        if (comments != null && size > 0) {
            for (i in 0 until size) {
                if (comments[i].commentId == commentId) {
                    val commentViewPosition = mAdapter.getCommentListViewPosition(i)
                    val currentPosition = commentViewPosition + mListView.headerViewsCount
                    if (commentViewPosition in mListView.firstVisiblePosition..mListView.lastVisiblePosition) {
                        break
                    }
                    mListView.setSelectionFromTop(currentPosition, 0)
                    mListView.post {
                        mListView.run {
                            if (lastVisiblePosition >= currentPosition && firstVisiblePosition <= currentPosition) {
                                clearFocus()
                                constructorData.shouldScrollToComment = false
                            } else {
                                mListView.postDelayed(Runnable { scrollToTheComment(commentId) }, 100)
                            }
                        }
                    }
                    break
                }
            }
        }
    }

    companion object {
        /**
         * Milliseconds after which logTime stops timing.
         */
        private const val MAX_TIME: Long = 1000

        const val TYPE_COMMENT_REVIEW = -1 //评论书评

        /**
         * Keys for the result map sent through setFragmentResult; RETURN_DATA_CHANGE_TYPE holds a
         * ReviewDetailDataChangeType ordinal.
         */
        const val REQUEST_CODE_REVIEW_DETAIL_DATA_CHANGE = 1
        const val RETURN_MODIFY_REVIEW_ID = "return_modify_review_id"
        const val RETURN_MODIFY_REVIEW_CHAPTER_UID = "return_modify_review_chapter_uid"
        const val RETURN_MODIFY_LIKE_RESULT = "return_modify_like_result" // true 点赞，false 取消点赞
        const val RETURN_DATA_CHANGE_TYPE = "return_data_change_type" // 数据修改的类型

        const val FAKE_SCROLL_TO_COMMENT = "fake_scroll_to_comment"


        /**
         * pushAction values handlePush distinguishes; any other value takes the else branch.
         */
        const val PUSH_ACTION_DEFAULT = 0
        const val PUSH_ACTION_COMMENT = 1
        const val PUSH_ACTION_SCROLL = 2

        @JvmStatic
        fun handleScheme(context: Context, fragment: CalvaZaFragment?, isAddLike: Boolean, reviewId: String, reviewType: Int,
                         belongBookId: String?, commentId: String?, isFromWeekly: Boolean,
                         hasHtmlContent: Boolean, pushAction: Int, style: Int, isBookAuthor: Boolean) {
            // Stays in the current fragment stack when the host is a CalvaZaFragmentActivity.
            // Otherwise it starts a new activity with the same arguments.
            if (fragment != null && fragment.activity is CalvaZaFragmentActivity) {
                handlePush(fragment, isAddLike, reviewId, reviewType, belongBookId, commentId,
                        isFromWeekly, hasHtmlContent, pushAction, style, isBookAuthor)
            } else {
                // The boolean after commentId is true for every push action except
                // PUSH_ACTION_COMMENT, matching the same expression in handlePush.
                context.startActivity(CalvaZaFragmentActivity.createIntentForReviewDetailFragment(context, reviewId, reviewType,
                        belongBookId, hasHtmlContent, commentId, pushAction != PUSH_ACTION_COMMENT , isAddLike, isFromWeekly, pushAction,
                        style, isBookAuthor))
            }
        }

        /**
         * A positive reviewType builds the fragment directly from a Review with scrollToComment
         * set. Otherwise the pushAction picks how the scheme entrance is called: DEFAULT and
         * unknown actions pass commentId, COMMENT passes none and hands the id to
         * prepareCommentTask in the callback, SCROLL passes commentId with true. Non-CalvaZa hosts
         * get a new activity instead.
         */
        @JvmStatic
        fun handlePush(fragment: com.qmuiteam.qmui.arch.QMUIFragment, isAddLike: Boolean, reviewId: String, reviewType: Int,
                       belongBookId: String?, commentId: String?, isFromWeekly: Boolean,
                       hasHtmlContent: Boolean, pushAction: Int, style: Int, isBookAuthor: Boolean) {
            val pushFragment = fragment
            val activity = pushFragment.activity
            if (activity is CalvaZaFragmentActivity) {
                val detailFragment: CalvaZaFragment
                if (reviewType > 0) {
                    // The Review carries only the id, type, belongBookId and isBookAuthor given
                    // here.
                    detailFragment = ReviewFragmentEntrance.getReviewRichDetailFragment(Review().apply {
                        this.reviewId = reviewId
                        this.type = reviewType
                        this.belongBookId = belongBookId
                        this.isBookAuthor = isBookAuthor
                    }.let {
                        ReviewDetailConstructorData(it).apply {
                            commentId?.let {
                                this.scrollToComment =it
                            }
                        }
                    })
                } else {
                    when (pushAction) {
                        PUSH_ACTION_DEFAULT -> {
                            detailFragment = ReviewFragmentEntrance.getReviewRichDetailFragmentFromScheme(reviewId, commentId) {
                                fragment: CalvaZaFragment, it: CalvaZaFragment ->
                                if (it is BaseReviewRichDetailFragment) {
                                    gotoReviewDetailFragment(fragment ,it, isAddLike, isFromWeekly)
                                } else if ( it is ReviewDetailFragment) {
                                    gotoReviewDetailFragment(fragment,it, isAddLike, isFromWeekly)
                                }
                            }
                        }
                        PUSH_ACTION_COMMENT -> {
                            detailFragment = ReviewFragmentEntrance.getReviewRichDetailFragmentFromScheme(
                                reviewId
                            ) {
                                    fragment: CalvaZaFragment, it: CalvaZaFragment ->
                                if (it is BaseReviewRichDetailFragment) {
                                    if(commentId != null) {
                                        it.prepareCommentTask(commentId)
                                    }
                                    gotoReviewDetailFragment(fragment ,it, isAddLike, isFromWeekly)
                                } else if ( it is ReviewDetailFragment) {
                                    gotoReviewDetailFragment(fragment,it, isAddLike, isFromWeekly)
                                }
                            }
                        }
                        PUSH_ACTION_SCROLL -> {
                            detailFragment = ReviewFragmentEntrance.getReviewRichDetailFragmentFromScheme(
                                reviewId,
                                commentId,
                                true
                            ) {
                                fragment: CalvaZaFragment, it: CalvaZaFragment ->
                                if (it is BaseReviewRichDetailFragment) {
                                    gotoReviewDetailFragment(fragment ,it, isAddLike, isFromWeekly)
                                } else if ( it is ReviewDetailFragment) {
                                    gotoReviewDetailFragment(fragment,it, isAddLike, isFromWeekly)
                                }
                            }
                        }
                        else -> {
                            detailFragment = ReviewFragmentEntrance.getReviewRichDetailFragmentFromScheme(reviewId, commentId) {
                                fragment: CalvaZaFragment, it: CalvaZaFragment ->
                                if (it is BaseReviewRichDetailFragment) {
                                    gotoReviewDetailFragment(fragment, it, isAddLike, isFromWeekly)
                                } else if (it is ReviewDetailFragment) {
                                    gotoReviewDetailFragment(fragment, it, isAddLike, isFromWeekly)
                                }
                            }
                        }
                    }

                }
                // from is set to Push before the start, so the light-read logging in onCreateView
                // and the toolbar does not fire for push entries.
                if (detailFragment is BaseReviewRichDetailFragment) {
                    detailFragment.apply{
                        constructorData.from = RichDetailFrom.Push
                    }
                    gotoReviewDetailFragment(pushFragment, detailFragment, isAddLike, isFromWeekly)
                } else if (detailFragment is ReviewDetailFragment) {
                    detailFragment.apply{
                        constructorData.from = RichDetailFrom.Push
                    }
                    gotoReviewDetailFragment(pushFragment, detailFragment, isAddLike, isFromWeekly)
                } else {
                    // Fragments of other types are started without the like and weekly flags.
                    pushFragment.startFragment(detailFragment)
                }
            } else {
                val intent = CalvaZaFragmentActivity.createIntentForReviewDetailFragment(activity, reviewId, reviewType,
                        belongBookId, hasHtmlContent, commentId, !(pushAction == PUSH_ACTION_COMMENT) , isAddLike, isFromWeekly, pushAction,
                        style, isBookAuthor)
                pushFragment.startActivity(intent)
            }
        }

        /**
         * Sets the like and weekly flags before starting, since render and initListView read them
         * after the fragment is shown.
         */
        private fun gotoReviewDetailFragment(pushFragment: com.qmuiteam.qmui.arch.QMUIFragment, detailFragment:BaseReviewRichDetailFragment, isAddLike:Boolean, isFromWeekly:Boolean) {
            detailFragment.apply {
                shouldAddLike = isAddLike
                fromWeekly = isFromWeekly
            }
            pushFragment.startFragment(detailFragment)
        }

        /**
         * Same as the overload above for ReviewDetailFragment, setting its same-named fields.
         */
        private fun gotoReviewDetailFragment(pushFragment: com.qmuiteam.qmui.arch.QMUIFragment, detailFragment:ReviewDetailFragment, isAddLike:Boolean, isFromWeekly:Boolean) {
            detailFragment.apply {
                shouldAddLike = isAddLike
                fromWeekly = isFromWeekly
            }
            pushFragment.startFragment(detailFragment)
        }

    }

    /**
     * Maps each entry source to a reporting source. Default and FM share Other, and Timeline and
     * StoryFeed share Timeline. BookLightRead and Push also drive the light-read logging checks in
     * this class.
     */
    enum class RichDetailFrom(val ossSource: OssSourceFrom){
        Default(OssSourceFrom.Other),
        FM(OssSourceFrom.Other),
        BookLightRead(OssSourceFrom.BookDetail),
        Timeline(OssSourceFrom.Timeline),
        Push(OssSourceFrom.Push),
        MPList(OssSourceFrom.MPList),
        BookLecture(OssSourceFrom.BookLecture),
        Profile(OssSourceFrom.Profile),
        BookInventory(OssSourceFrom.BookInventory),
        StoryFeed(OssSourceFrom.Timeline),
        Shelf(OssSourceFrom.Shelf),
        Discover(OssSourceFrom.Discover),
        BookStore(OssSourceFrom.BookStore)
    }
}
