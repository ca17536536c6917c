/*
 * A full-screen popup that lists the reviews tied to a passage of a book page, with a bottom bar
 * that pages the list and holds a write-review entry. Two feeds fill one backing list,
 * mReviewList: setReviewList sorts a given list with ReviewComparator, while setUnderLineReview
 * builds an underline's rows from the user's own reviews, other readers' reviews and one trailing
 * status row, and loads more through the page cursor's review action. The inner Adapter hands
 * every callback to the popup's protected open methods, so a subclass changes rows by overriding
 * them. Like and comment taps go through the ReviewLikeAction and ReviewCommentAction defaults,
 * and hardware keys page the list while it is showing.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.common.collect.Lists
import com.qmuiteam.qmui.exposure.simpleExposure
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup
import com.tencent.qbar.R
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.feature.review.FeatureReaderReviewPopupDebugView
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.QuickActionPopupViewAction
import com.tencent.calvaza.reader.container.extra.BestBookMarkReviewAdapter
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.container.extra.UnderLineReview
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.viewmodel.UIUnderLine
import com.tencent.calvaza.reader.font.FontSizeService
import com.tencent.calvaza.review.action.ReviewCommentAction
import com.tencent.calvaza.review.action.ReviewLikeAction
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.AddReviewBuilder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.recyclerview.NoBlinkItemAnimator
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.util.BonusHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.isLargeDevice
import com.tencent.calvaza.util.isSmallDevice
import com.tencent.wrbus.pb.WrEinkActionOuterClass.WrEinkAction
import java.util.Date
import kotlin.math.roundToInt
import moai.feature.Features
import org.jetbrains.anko.dimen
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * When showQuickAction is true, both list setters put a quick-action row (a Review carrying the
 * quickActionReviewId sentinel) at the top, and review rows render with the flag inverted.
 */
open class ReaderReviewListPopup(context: Context, var showQuickAction: Boolean = false) : QMUIFullScreenPopup(context), ReviewLikeAction, ReviewCommentAction {
    private var pageView: PageView? = null
    /**
     * Int.MIN_VALUE means no page has been set yet; setReviewPos copies the page's chapterUid
     * here, and the write-review entry sends it as a string.
     */
    private var chapterUid = kotlin.Int.MIN_VALUE
    /**
     * startPos and endPos are set by setMpQuickActionData or setReviewPos; they feed the
     * quick-action row's render and the selected text that the write-review entry passes on.
     */
    private var endPos = 0
    private var startPos = 0
    /**
     * The row whose like button was tapped last: clickLikeItem stores it, afterLikeReview
     * re-renders it and getLikeView returns its praise view.
     */
    private var mLikeView: PopItemView? = null
    /**
     * Set only by setUnderLineReview, so once an underline list has been shown,
     * isShowUnderLineReview returns true and binding a loading row starts a load for it.
     */
    private var mUnderLine: UIUnderLine? = null
    var anchorFrame: Rect? = null
    var mIsChapterReviewData: Boolean = false
    private var mpQuickActionListener: QuickActionPopupViewAction.OnItemClickListener? = null
    private var mBaseView: RootView
    /**
     * Backs the adapter directly through getItem and getItemCount, so each change is made by
     * clearing and refilling it and then calling notifyDataSetChanged.
     */
    private val mReviewList = Lists.newArrayList<Review>()
    var actionListener: ActionListener? = null
    var bookId: String = ""

    /** The chapter of the page whose reviews are shown (Int.MIN_VALUE when none is). */
    val currentChapterUid: Int
        get() = chapterUid

    /** The label of the write-review entry, a string resource; 0 keeps the default "写想法". */
    var hintRes: Int = 0
        set(value) {
            field = value
            mBaseView.mReviewText.text = if (value != 0) mBaseView.context.getString(value) else DEFAULT_WRITE_REVIEW_TEXT
        }

    /** The book is read privately: a review written from the popup starts private too. */
    var isSecret: Boolean = false
    private lateinit var mAdapter: Adapter
    /**
     * Threshold on likes plus comments: a review with more than 4 ranks above one with 4 or fewer.
     */
    private val topCount = 4
    /**
     * Other readers' reviews from the last setUnderLineReview, without the user's own and without
     * repeated ids; each load appends to it, and retries rebuild from it.
     */
    private var mRealReviewList: List<Review> = emptyList()
    /**
     * Holds the single underline load in flight; loadMoreUnderLineReview unsubscribes it before
     * starting another, so only the newest result reaches the list.
     */
    private var loadUnderLineSubscription: Subscription? = null
    var onShowListener: (() -> Unit)? = null
        private set

    fun setOnShowListener(onShowListener: (() -> Unit)?) {
        this.onShowListener = onShowListener
    }
    /**
     * Row text size in pixels, derived from the reader's font setting by calculateFontSize; it
     * stays 17 only until init calls that method.
     */
    private var fontSizeFollowReader = 17
    /**
     * Orders rows: the quick-action sentinel, then best-bookmark entries, the user's own reviews,
     * reviews by followed authors, reviews with more than topCount likes plus comments, and
     * finally the newest first. For example, a review with 3 likes and 2 comments (5) comes before
     * one with 2 and 1 (3), since only the first is over 4.
     */
    private val ReviewComparator: Comparator<Review> = object : Comparator<Review> {
        override fun compare(review1: Review, review2: Review): Int {
            if (review1.reviewId == quickActionReviewId) return -2
            if (review2.reviewId == quickActionReviewId) return 2
            if (review1 is BestBookMarkReviewAdapter) return -1
            if (review2 is BestBookMarkReviewAdapter) return 1

            // The account vid is read on every comparison, so a sort reflects whoever is logged in
            // at that moment.
            val myVid = AccountManager.getInstance().getCurrentLoginAccountVid()
            val review1IsMine = review1.getAuthor()?.getUserVid() == myVid
            val review2IsMine = review2.getAuthor()?.getUserVid() == myVid
            if (review1IsMine != review2IsMine) {
                return if (review1IsMine) -1 else 1
            }
            val review1FromFriend = review1.getAuthor()?.isFollowing ?: false
            val review2FromFriend = review2.getAuthor()?.isFollowing ?: false
            if (review1FromFriend != review2FromFriend) {
                return if (review1FromFriend) -1 else 1
            }
            val review1LikeAndCommentCount = review1.getLikesCount() + review1.getCommentsCount()
            val review2LikeAndCommentCount = review2.getLikesCount() + review2.getCommentsCount()
            // When both totals are over the threshold the higher one comes first: totals 10 and 6
            // give 6 - 10 = -4, placing the 10 first. Equal totals fall through to the date.
            if (review1LikeAndCommentCount > topCount && review2LikeAndCommentCount > topCount) {
                if (review1LikeAndCommentCount != review2LikeAndCommentCount) {
                    return review2LikeAndCommentCount - review1LikeAndCommentCount
                }
            } else if (review1LikeAndCommentCount > topCount) return -1
            else if (review2LikeAndCommentCount > topCount) return 1
            // Descending by creation time; a missing time is replaced with the current time, so an
            // undated review sorts as the newest.
            return (review2.getCreateTime() ?: Date())!!.compareTo(review1.getCreateTime() ?: Date())
        }

    }

    val bottomBar: BottomBar
        get() = mBaseView.mBottomBar

    /**
     * Only a stored font level from 0 through 11 is used, and any other value falls back to level
     * 0. The pixel size for that level, minus 3dp, sets the row text, with a floor of 14px: a 48px
     * level on a 3x screen gives 48 - 9 = 39.
     */
    private fun calculateFontSize() {
        val storage = ReaderSQLiteStorage.sharedInstance()!!
        val setting = storage.setting
        var size = 0
        if (setting.fontSize >= 0 && setting.fontSize < 12) {
            size = setting.fontSize
        }
        val fontSize = FontSizeService.getFontSizeInPx(size, false)
        setFontSizeFollowReader((fontSize - mContext.dip(3)).coerceAtLeast(14))
    }

    /**
     * Any Throwable from notifyDataSetChanged is swallowed; rebinding lets rows that call
     * refreshFontSize in onBindViewHolder take the new size.
     */
    private fun setFontSizeFollowReader(value: Int) {
        fontSizeFollowReader = value
        try {
            mAdapter.notifyDataSetChanged()
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Forwards each RecyclerView callback to the popup's own open methods so subclasses can
     * override them without subclassing the adapter.
     */
    inner class Adapter : RecyclerView.Adapter<VH>() {
        override fun getItemCount(): Int = this@ReaderReviewListPopup.getItemCount()

        override fun getItemViewType(position: Int): Int = this@ReaderReviewListPopup.getItemViewType(position)

        override fun onBindViewHolder(holder: VH, position: Int) {
            this@ReaderReviewListPopup.onBindViewHolder(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return this@ReaderReviewListPopup.onCreateViewHolder(parent, viewType)
        }

        override fun onViewAttachedToWindow(holder: VH) {
            super.onViewAttachedToWindow(holder)
            this@ReaderReviewListPopup.onViewAttachedToWindow(holder)
        }
    }

    /**
     * The order matters: initRecyclerView assigns the lateinit mAdapter, and calculateFontSize,
     * called next, notifies that adapter.
     */
    init {
        // Dimming is turned off and the window background draws the mask color instead.
        dimAmount(0.0f)
        mWindow.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.mask)))
        mWindow.isFocusable = true
        mBaseView = RootView(context)
        initRecyclerView(mBaseView.mRecyclerView)
        mBaseView.mBottomBar.addButton(BottomBarButton.generateBackButton(context) {
            this@ReaderReviewListPopup.dismiss()
        }, BottomBar.BottomBarButtonPosition.Left)
        this.addView(mBaseView, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
        calculateFontSize()
        chapterUid = Int.MIN_VALUE
    }

    private fun initRecyclerView(recyclerView: PopupRecyclerView) {
        // A tap on an empty part of the list closes the popup.
        recyclerView.setOnBlankClick { dismiss() }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {})
        mAdapter = Adapter()
        recyclerView.adapter = mAdapter
    }

    /**
     * Stores the listener and a start and end position without touching the list; the positions
     * reach the quick-action row on its next bind.
     */
    fun setMpQuickActionData(listener: QuickActionPopupViewAction.OnItemClickListener, start: Int, end: Int) {
        mpQuickActionListener = listener
        startPos = start
        endPos = end
    }

    fun getItem(position: Int): Review {
        return mReviewList[position]
    }

    /**
     * Copies the input, adds the sentinel row if needed, sorts it and compares review ids with the
     * current rows position by position. If old [A, B] is replaced by [A, B], the scroll position
     * is kept; [B, A] or a different size scrolls back to the top. If nothing is left to show, the
     * popup closes.
     */
    open fun setReviewList(reviewList: List<Review>?) {
        val newList = ArrayList<Review>()
        if (reviewList != null) newList.addAll(reviewList)

        if (showQuickAction) {
            // 只要 reviewList 的第一条不是书签评论，就可以默认生成一条
            if (reviewList?.getOrNull(0) !is BestBookMarkReviewAdapter) {
                val review = Review()
                review.reviewId = quickActionReviewId
                newList.add(review)
            }
        }
        val newReviewList = newList.sortedWith(ReviewComparator)

        // 是否是同一个review列表
        val sameReviewList = newReviewList.size == mReviewList.size && newReviewList.indices.all {
            mReviewList.getOrNull(it)?.reviewId == newReviewList[it].reviewId
        }

        mReviewList.clear()
        mReviewList.addAll(newReviewList)
        mAdapter.notifyDataSetChanged()
        if (newList.isEmpty()) {
            dismiss()
        } else if (!sameReviewList) {
            mBaseView.mRecyclerView.scrollToPosition(0)
        }
    }

    fun refresh() {
        mAdapter.notifyDataSetChanged()
    }

    /**
     * True once any underline list has been set through setUnderLineReview.
     */
    fun isShowUnderLineReview(): Boolean {
        return mUnderLine != null
    }

    /**
     * Records which page range is shown and resets the scroll to the first row when the page or
     * either position differs from the previous call. Any failure of the scroll is swallowed.
     */
    fun setReviewPos(pageView: PageView, startPos: Int, endPos: Int) {
        val sameReviewPos = this.pageView == pageView && this.startPos == startPos && this.endPos == endPos
        this.pageView = pageView
        this.startPos = startPos
        this.endPos = endPos
        this.chapterUid = pageView.chapterUid
        if (!sameReviewPos) {
            // 要切换数据源，先滚动到第一页
            try {
                mBaseView.mRecyclerView.scrollToPosition(0)
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Finds the first row with the same reviewId and scrolls to it after pending layout runs. A
     * null review or an id that is not listed does nothing.
     */
    fun scrollListViewToReview(review: Review?) {
        review?.let { target ->
            mReviewList.forEachIndexed { index, item ->
                if (item.reviewId == target.reviewId) {
                    mBaseView.mRecyclerView.post {
                        (mBaseView.mRecyclerView.layoutManager as LinearLayoutManager).scrollToPosition(index)
                    }
                    return
                }
            }
        }
    }

    /**
     * Puts the last row's top at the top of the list, either on the next frame or after 250ms when
     * delay is true.
     */
    fun scrollToBottom(delay: Boolean) {
        val runnable = {
            mBaseView.mLayoutManager.scrollToPositionWithOffset(mAdapter.itemCount - 1, 0)
        }
        if (delay) {
            mBaseView.postDelayed(runnable, 250)
        } else {
            mBaseView.post(runnable)
        }
    }

    private fun scrollToComment(targetPosition: Int, delay: Boolean) {
        val runnable = {
            val layoutManager = mBaseView.mLayoutManager
            val view = layoutManager.findViewByPosition(targetPosition)
            if (view != null) {
                // 让目标条目的底部贴住列表可见区域的底部
                val recyclerView = mBaseView.mRecyclerView
                layoutManager.scrollToPositionWithOffset(targetPosition,
                        recyclerView.height - recyclerView.paddingTop - recyclerView.paddingBottom - view.height - layoutManager.getTopDecorationHeight(view))
            }
        }
        if (delay) {
            mBaseView.postDelayed(runnable, 250)
        } else {
            mBaseView.post(runnable)
        }
    }

    /**
     * Rebuilds the underline list in this order: sentinel, optional debug row, the user's reviews
     * from prefixMyReview, other readers' reviews, then at most one status row. If nothing can be
     * shown and loadError is set, the no-review error row is added. Otherwise: syncReview starts a
     * load at once (with a loading row only when empty), loadError adds a load-more error row,
     * hasMore adds a loading row whose binding loads the next page, and no status row means the
     * end has been reached.
     */
    fun setUnderLineReview(reviewList: List<Review>, underLine: UIUnderLine) {
        val newList = ArrayList<Review>()
        if (showQuickAction) {
            // 只要 reviewList 的第一条不是书签评论，就可以默认生成一条
            if (reviewList.getOrNull(0) !is BestBookMarkReviewAdapter) {
                val review = Review()
                review.reviewId = quickActionReviewId
                newList.add(review)
            }
        }
        if (BonusHelper.canShowBonus()) {
            if (Features.get(FeatureReaderReviewPopupDebugView::class.java)) {
                newList.add(UnderLineDebugView())
            }
        }
        newList.addAll(underLine.prefixMyReview)
        val currentLoginAccountVid = AccountManager.getInstance().getCurrentLoginAccountVid()
        // The user's own reviews are dropped here because prefixMyReview supplies them. distinctBy
        // keeps the first review per id, so a page that repeats ids adds no duplicates.
        mRealReviewList = reviewList
                .filter { it.getAuthor()?.getUserVid() != currentLoginAccountVid }.distinctBy { it.reviewId }
                .toList()
        newList.addAll(mRealReviewList)

        underLine.noRealReview = (mRealReviewList + underLine.prefixMyReview).isEmpty()
        if (underLine.noRealReview && underLine.loadError) {
            // 前面都没有想法，则需要显示某个view，提示加载失败
            newList.add(ReviewPopupReviewLoadNoReviewErrorView())
        } else {
            when {
                underLine.syncReview -> {
                    // 需要先load再决定 showLoadingView
                    if (underLine.noRealReview) {
                        newList.add(ReviewPopupReviewLoadingView())
                    }
                    // loadMoreUnderLineReview clears syncReview before it subscribes, so the
                    // setUnderLineReview call made by its callback does not start another
                    // synchronous load.
                    loadMoreUnderLineReview(underLine)
                }
                underLine.loadError -> {
                    newList.add(ReviewPopupReviewLoadNoMoreReviewErrorView())
                }
                underLine.hasMore -> {
                    newList.add(ReviewPopupReviewLoadingView())
                }
                else -> { //没有更多了
                }
            }
        }

        mUnderLine = underLine
        mReviewList.clear()
        mReviewList.addAll(newList)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Runs syncUnderLineReview on a background scheduler and handles the result on the main
     * thread. If the page, cursor or review action is null, nothing is subscribed and the rows
     * stay as they are. For example, 20 current reviews plus a page of 10 with hasMore 1 rebuild
     * into 30 rows with a trailing loading row, and binding that row fetches the next page.
     */
    private fun loadMoreUnderLineReview(underLine: UIUnderLine) {
        loadUnderLineSubscription?.unsubscribe()
        val syncReview = underLine.syncReview
        underLine.syncReview = false
        underLine.loadError = false
        loadUnderLineSubscription = pageView?.page?.cursor?.reviewAction?.syncUnderLineReview(syncReview, underLine.chapterUid, underLine.range)
                ?.subscribeOn(WRSchedulers.background())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Action1<UnderLineReview> { data ->
                    if (!syncReview || !data.reviews.isNullOrEmpty()) {
                        // load完，如果有数据，则认为，有正确的 hasMore 状态
                        underLine.hasMore = data.hasMore == 1
                    }
                    // A synchronous load that returns reviews replaces the list with them; any
                    // other result is appended to the reviews already held.
                    if (syncReview && !data.reviews.isNullOrEmpty()) {
                        // load完，如果 有数据
                        setUnderLineReview(data.reviews, underLine)
                    } else {
                        setUnderLineReview(mRealReviewList + data.reviews, underLine)
                    }
                }, Action1<Throwable> {
                    WRLog.log(Log.INFO, TAG, "loadMoreUnderLineReview failed $syncReview", it)
                    // A failed synchronous load with reviews already on screen is not marked as an
                    // error: the list is rebuilt unchanged and hasMore keeps its old value.
                    if (!syncReview || (mRealReviewList + underLine.prefixMyReview).isEmpty()) {
                        // 非同步加载失败，或者没有任何想法时，标记 loadError
                        underLine.loadError = true
                    }
                    setUnderLineReview(mRealReviewList, underLine)
                })
    }

    /**
     * The font size is recomputed on each show so rows follow a reader font changed since the last
     * show, and the content view takes focus so the key listener below gets events.
     */
    override fun show(parent: View?) {
        super.show(parent)
        onShowListener?.invoke()
        calculateFontSize()
        //  一定要记得setFocusable
        mWindow.contentView?.isFocusable = true
        mWindow.contentView?.isFocusableInTouchMode = true
        //  一定要记得给焦点
        mWindow.contentView?.requestFocus()
        // Key-up pages the list through the bottom bar. Volume keys page only while text-to-speech
        // is not playing; otherwise they are left for the system. Key-down returns consumed for
        // the same keys so the system does not also act on the press.
        mWindow.contentView?.setOnKeyListener { _, keyCode, event ->
            return@setOnKeyListener when {
                (isShowing and (event.action == KeyEvent.ACTION_UP)) -> {
                    when (keyCode) {
                        KeyEvent.KEYCODE_VOLUME_DOWN -> {
                            if (!TTSSetting.getInstance().isPlaying) {
                                mBaseView.mBottomBar.performNext()
                                true
                            } else {
                                false
                            }
                        }
                        KeyEvent.KEYCODE_VOLUME_UP -> {
                            if (!TTSSetting.getInstance().isPlaying) {
                                mBaseView.mBottomBar.performPrevious()
                                true
                            } else {
                                false
                            }
                        }
                        KeyEvent.KEYCODE_PAGE_DOWN,
                        KeyEvent.KEYCODE_CHANNEL_DOWN,
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            mBaseView.mBottomBar.performNext()
                            true
                        }
                        KeyEvent.KEYCODE_PAGE_UP,
                        KeyEvent.KEYCODE_CHANNEL_UP,
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            mBaseView.mBottomBar.performPrevious()
                            true
                        }
                        else -> false
                    }
                }
                (isShowing and (event.action == KeyEvent.ACTION_DOWN)) -> {
                    when (keyCode) {
                        KeyEvent.KEYCODE_VOLUME_UP,
                        KeyEvent.KEYCODE_VOLUME_DOWN -> {
                            !TTSSetting.getInstance().isPlaying
                        }
                        KeyEvent.KEYCODE_PAGE_DOWN,
                        KeyEvent.KEYCODE_CHANNEL_DOWN,
                        KeyEvent.KEYCODE_DPAD_RIGHT,
                        KeyEvent.KEYCODE_PAGE_UP,
                        KeyEvent.KEYCODE_CHANNEL_UP,
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }
                else -> false
            }
        }
    }

    override fun like(review: Review?, fromOldToNew: Boolean, likeView: View?) {
        super<ReviewLikeAction>.like(review, fromOldToNew, likeView)
    }

    /**
     * After the default like handling, the tapped row is re-rendered so its like state and count
     * show the change.
     */
    override fun afterLikeReview(review: Review, fromOldToNew: Boolean, likeView: View?) {
        super<ReviewLikeAction>.afterLikeReview(review, fromOldToNew, likeView)
        mLikeView?.render(review, !showQuickAction)
    }

    override fun doLike(review: Review, view: View?): Subscription {
        return super<ReviewLikeAction>.doLike(review, view)
    }

    override fun getLikeView(): View? {
        return mLikeView?.praiseView
    }

    override fun comment(review: Review?, comment: Comment?, refContent: String?, repost: Boolean, summonReader: Boolean) {
        super<ReviewCommentAction>.comment(review, comment, refContent, repost, summonReader)
    }

    override fun getCommentView(): View? {
        return super<ReviewCommentAction>.getCommentView()
    }

    private fun moveBestBookMarkItemToFirst(list: ArrayList<Review>?) {
        if (!list.isNullOrEmpty() && list.size > 1 && (list.last() is BestBookMarkReviewAdapter || list.last().reviewId == quickActionReviewId)) {
            val item = list.removeAt(list.size - 1)
            list.add(0, item)
        }
    }

    /**
     * The "发表成功" toast is skipped for reviews that carry a pencil note; the list is rebound either
     * way.
     */
    override fun afterCommentReview(review: Review, comment: Comment, repost: Boolean) {
        super<ReviewCommentAction>.afterCommentReview(review, comment, repost)
        if (review.pencilNote == null) {
            Toasts.s("发表成功")
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * For a repost, a quote review is added that refers to the reviewed id and carries its
     * originalReviewId, or its refReviewId when that is blank; a missing book id is sent as an
     * empty string.
     */
    override fun onDoComment(review: Review, comment: Comment, repost: Boolean) {
        super<ReviewCommentAction>.onDoComment(review, comment, repost)
        if (repost) {
            val builder = AddReviewBuilder().setBookId(review.getBook().bookId
                    ?: "").setContent(comment.content).setRefReviewId(review.getReviewId())
            if (!review.originalReviewId.isNullOrBlank()) {
                builder.setOriginalReviewId(review.originalReviewId)
            } else if (!review.refReviewId.isNullOrBlank()) {
                builder.setOriginalReviewId(review.refReviewId)
            }
            WRKotlinService.of(SingleReviewService::class.java).addQuoteReview(builder, "")
        }
    }

    /**
     * Hook called whenever a row is attached to the window; empty here so subclasses can add to
     * it.
     */
    protected open fun onViewAttachedToWindow(holder: VH) {

    }

    protected open fun getItemCount(): Int {
        return mReviewList.size
    }

    /**
     * Status and debug rows are recognized by their class first; the sentinel and best-bookmark
     * entries both share the quick-action row, and everything else is a review row.
     */
    protected open fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when {
            item is ReviewPopupReviewLoadingView -> ITEM_TYPE_LOADING_VIEW
            item is ReviewPopupReviewLoadNoMoreReviewErrorView -> ITEM_TYPE_LOAD_MORE_REVIEW_ERROR_VIEW
            item is ReviewPopupReviewLoadNoReviewErrorView -> ITEM_TYPE_LOAD_NO_REVIEW_ERROR_VIEW
            item is UnderLineDebugView -> ITEM_TYPE_DEBUG_VIEW
            item.reviewId == quickActionReviewId || item is BestBookMarkReviewAdapter -> ITEM_TYPE_QUICK_ACTION
            else -> ITEM_TYPE_REVIEW
        }
    }

    /**
     * Rows take the current fontSizeFollowReader at creation; review, quick-action and no-review
     * error rows are updated again through refreshFontSize when bound.
     */
    protected open fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = when (viewType) {
            ITEM_TYPE_QUICK_ACTION -> {
                PopupQuickActionItemView(mContext, fontSizeFollowReader).also {
                    it.setActionListener(object : PopupQuickActionItemView.ActionListener {
                        override fun onClickUnderLine(isAddUnderline: Boolean) {

                        }

                        override fun onClickSearch() {
                            dismiss()
                        }
                    })
                }
            }
            ITEM_TYPE_LOADING_VIEW -> {
                ReviewLoadingView(mContext).also {
                    // Status text is drawn 1dp smaller than review text.
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - it.dip(1)).toFloat())
                }
            }
            ITEM_TYPE_LOAD_MORE_REVIEW_ERROR_VIEW -> {
                ReviewLoadMoreErrorView(mContext).also {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - it.dip(1)).toFloat())
                }
            }
            ITEM_TYPE_LOAD_NO_REVIEW_ERROR_VIEW -> {
                ReaderPopupLoadNoReviewErrorView(mContext, fontSizeFollowReader)
            }
            ITEM_TYPE_DEBUG_VIEW -> {
                ReaderPopupDebugView(mContext)
            }
            else -> PopupReviewItemView(mContext, fontSizeFollowReader)
        }
        return VH(view)
    }

    /**
     * Attaches click handlers on each bind, capturing the review at that position, so a recycled
     * row always acts on the item it shows.
     */
    protected open fun onBindViewHolder(holder: VH, position: Int) {
        val itemView = holder.itemView
        when (itemView) {
            is PopupReviewItemView -> {
                val review = getItem(position)
                itemView.render(review, !showQuickAction)
                // The like tap is logged as a like or an unlike from the review's current state,
                // then handed to clickLikeItem, which keeps the row for re-rendering.
                itemView.praiseView.setOnClickListener {
                    if (review.isLike) {
                        KVLog.EInkLauncher.Annotation_Floating_Layer_Annotation_Cancel_Like_Touch.report()

                        BusLog.Idea.idea.report(
                                WrEinkAction.eink_action_click_idea_cell_cancel_like,
                                "book_id:${review.bookId}&review_id:${review.reviewId}")
                    } else {
                        BusLog.Idea.idea.report(
                                WrEinkAction.eink_action_click_idea_cell_like,
                                "book_id:${review.bookId}&review_id:${review.reviewId}")
                    }
                    clickLikeItem(review, (holder.itemView as PopItemView), position)
                }

                itemView.commentBtnView?.setOnClickListener {
                    actionListener?.goReviewDetail(review)
                }
                itemView.setOnClickListener {
                    actionListener?.goReviewDetail(review)
                    KVLog.EInkLauncher.Annotation_Floating_Layer_Annotation_Touch.report()
                    BusLog.Idea.idea.report(WrEinkAction.eink_action_click_idea_cell, "book_id:${review.bookId}&review_id:${review.reviewId}")
                }
                itemView.simpleExposure(reviewId = review.reviewId, exposureListener = { })
                itemView.refreshFontSize(this.fontSizeFollowReader)
            }
            is PopupQuickActionItemView -> {
                itemView.render(pageView, startPos, endPos, anchorFrame)
                itemView.refreshFontSize(this.fontSizeFollowReader)
            }
            is ReaderPopupDebugView -> {
                mUnderLine?.apply {
                    itemView.setText("range:${range} count:${count} score:${score} type:${type} chapterUid:${chapterUid}")
                }
            }
            is ReviewLoadingView -> {
                // The loading row has no top padding within the first three positions, where only
                // the sentinel or debug rows can precede it. Binding it starts the next load, so
                // scrolling it into view is what fetches more.
                itemView.updatePadding(
                        top = if (position <= 2) mContext.dip(0) else mContext.dip(18.5f)
                )
                mUnderLine?.also {
                    loadMoreUnderLineReview(it)
                }
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - mContext.dip(1)).toFloat())
            }
            is ReviewLoadMoreErrorView -> {
                itemView.updatePadding(
                        top = mContext.dip(18.5f)
                )
                // A retry clears loadError and rebuilds, which shows a loading row again when
                // hasMore is set, and binding that row repeats the load.
                itemView.setOnClickListener {
                    mUnderLine?.apply {
                        loadError = false
                        setUnderLineReview(mRealReviewList, this)
                    }
                }
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - mContext.dip(1)).toFloat())
            }
            is ReaderPopupLoadNoReviewErrorView -> {
                // A retry from the empty state also sets syncReview, so the rebuild shows a
                // loading row and starts a synchronous load at once.
                itemView.retryButton.setOnClickListener {
                    mUnderLine?.apply {
                        loadError = false
                        syncReview = true
                        setUnderLineReview(mRealReviewList, this)
                    }
                }
                itemView.refreshFontSize(this.fontSizeFollowReader)
            }
        }
    }

    protected fun clickCommentItem(review: Review, view: PopItemView, position: Int) {

    }

    /**
     * Only a comment written by the current user opens the review detail, scrolled to that
     * comment, with the keyboard hidden first.
     */
    protected fun clickTopCommentItem(review: Review, comment: Comment, position: Int) {
        if (AccountManager.getInstance().isMySelf(comment.author)) {
            QMUIKeyboardHelper.hideKeyboard(mBaseView)
            actionListener?.goReviewDetail(review, comment.commentId)
        }
    }

    /**
     * Keeps the row so afterLikeReview and getLikeView can find it, then runs the ReviewLikeAction
     * flow.
     */
    protected fun clickLikeItem(review: Review, view: PopItemView, position: Int) {
        mLikeView = view
        like(review)
    }

    /**
     * Vertical layout: the review list takes all height left above the bottom bar, which holds
     * paging buttons and the write-review entry.
     */
    inner class RootView(context: Context) : _QMUILinearLayout(context) {
        val mLayoutManager: LinearLayoutManager
        val mRecyclerView: PopupRecyclerView
        val mBottomBar: BottomBar
        val mReviewText: WRTextView

        /**
         * Small screens outside the e-ink launcher get 16dp side padding. Other screens center a
         * column of 400dp, or 560dp on large devices. For example, a 1404px screen at density 2
         * gets (1404 - 800) / 2 = 302px on each side. Failures are swallowed.
         */
        private fun refreshHorPadding() {
            try {
                val horPadding = if (resources.isSmallDevice() && !ModuleContext.isEinkLauncher()) {
                    dip(16)
                } else {
                    val maxWidth = if (resources.isLargeDevice()) dip(560) else dip(400)
                    val screenWidth = QMUIDisplayHelper.getScreenWidth(mRecyclerView.context)
                    (screenWidth - maxWidth) / 2
                }
                mRecyclerView.horizontalPadding = horPadding
            } catch (ignores: Throwable) {
            }
        }

        override fun onConfigurationChanged(newConfig: Configuration?) {
            super.onConfigurationChanged(newConfig)
        }

        init {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            mLayoutManager = MatchParentLinearLayoutManager(context)
            // clipToPadding off lets rows scroll through the side and vertical padding instead of
            // being cut at it.
            val recyclerView = PopupRecyclerView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
                clipToPadding = false
                verticalPadding = context.dimen(com.tencent.calvaza.eink.R.dimen.review_list_item_margin_vertical)
                layoutManager = mLayoutManager
                itemAnimator = NoBlinkItemAnimator()
                addItemDecoration(object : RecyclerView.ItemDecoration() {})
            }
            AnkoInternals.addView(this, recyclerView)
            // Zero height with weight 1 makes the list fill the space the bottom bar leaves.
            recyclerView.layoutParams = LinearLayout.LayoutParams(matchParent, 0).apply {
                weight = 1.0f
            }
            mRecyclerView = recyclerView
            refreshHorPadding()

            val bar = BottomBar(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
            // The bar's paging buttons scroll this list; the key handler in show drives the same
            // buttons through performNext and performPrevious.
            bar.addPagingButtonToScrollView(mRecyclerView, { }, { })
            val rootLayout = QMUIConstraintLayout(context).apply {
                id = QMUIViewHelper.generateViewId()
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
            }
            val reviewContainer = QMUIConstraintLayout(context).apply {
                clipToPadding = false
                id = QMUIViewHelper.generateViewId()
                setBorderWidth(context.dimen(R.dimen.border_width))
                setBorderColor(ContextCompat.getColor(context, R.color.border_color))
                setPadding(dip(12), dip(2), dip(16), dip(2))
                setRadius(dip(50))
                background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
                // Sized to the bar height minus the 8dp top and bottom margins given to it below.
                minHeight = context.dimen(R.dimen.bottombar_height) - dip(8) * 2
                // Opens review detail with a new Review built from the popup's current bookId,
                // chapterUid, isSecret flag and the page text between startPos and endPos, or an
                // empty string when no page is set.
                onClick {
                    actionListener?.goReviewDetail(Review().apply {
                        this.book = (Book().apply {
                            this.bookId = this@ReaderReviewListPopup.bookId
                        })
                        this.chapterUid = this@ReaderReviewListPopup.chapterUid.toString()
                        this.isPrivate = this@ReaderReviewListPopup.isSecret
                        this.abs = this@ReaderReviewListPopup.pageView?.substringContent(this@ReaderReviewListPopup.startPos, this@ReaderReviewListPopup.endPos)
                                ?: ""
                    })
                }
            }
            val reviewIcon = AppCompatImageView(context).apply {
                id = QMUIViewHelper.generateViewId()
                // Three states of one icon: default, pressed drawn with the white tint, and
                // disabled at half alpha. mutate keeps that alpha change off other users of the
                // same drawable.
                val drawable = Drawables.getDrawable(
                        this.context,
                        com.tencent.calvaza.eink.R.drawable.icon_reader_selection_menu_review_black)!!
                val currentDrawable = Drawables.getDrawable(this.context,
                        com.tencent.calvaza.eink.R.drawable.icon_reader_selection_menu_review_black,
                        android.R.color.white)
                val disabledDrawable = Drawables.getDrawable(this.context,
                        com.tencent.calvaza.eink.R.drawable.icon_reader_selection_menu_review_black)!!.mutate()
                // 255 * 0.5 = 127.5, which rounds to 128.
                disabledDrawable.alpha = (255 * 0.5).roundToInt()
                val stateListDrawable = StateListDrawable().apply {
                    // StateListDrawable takes the first matching state, so disabled is checked
                    // before pressed, and the empty state set, which matches anything, must come
                    // last.
                    addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
                    addState(intArrayOf(android.R.attr.state_pressed), currentDrawable)
                    addState(intArrayOf(), drawable)
                }
                setImageDrawable(stateListDrawable)
            }
            val reviewText = WRTextView(context).apply {
                text = DEFAULT_WRITE_REVIEW_TEXT
                textSize = 15f
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            }
            reviewContainer.addView(reviewIcon, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                alignParentVer()
                leftToLeft = constraintParentId
            })
            // The text sits right of the icon and spans to the container's right edge, centered on
            // the same vertical line.
            reviewContainer.addView(reviewText, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                alignParentVer()
                leftToRight = reviewIcon.id
                rightToRight = constraintParentId
                leftMargin = bar.dip(2)
            })
            // The entry is pinned to the right of the bar's center area with 12dp on the right and
            // 8dp above and below.
            rootLayout.addView(reviewContainer, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                rightToRight = constraintParentId
                alignParentVer()
                rightMargin = bar.dip(12)
                bottomMargin = bar.dip(8)
                topMargin = bar.dip(8)
            })
            bar.addView(rootLayout, BottomBar.BottomBarButtonPosition.CenterMatcherParent)
            AnkoInternals.addView(this, bar)
            mBottomBar = bar
            mReviewText = reviewText
        }
    }

    /**
     * Also the rating header's listener (RatingReviewListPopup hands it to PopupReviewRatingView):
     * a tap on the stars there comes to onClickRating, which does nothing unless overridden.
     */
    interface ActionListener : PopupReviewRatingView.ActionListener {
        /**
         * Every member has an empty default, so a listener overrides only the events it needs.
         */
        override fun onClickRating(number: Int) {}
        fun goProfile(user: User) {}
        fun goReviewDetail(review: Review, scrollToComment: String? = null) {}
        fun goToReadOnlyBestMark(bookId: String, chapterUid: Int, bestMark: RangedBestMarkContent) {}
        fun onSecretStateChange(secretType: Int) {}
        fun onSendClick(text: String, secretType: Int) {}
        /** The review list part of the popup shown (true) or hidden. */
        fun showReviewList(show: Boolean) {}
        /** A best mark was added from the popup; nothing to do unless overridden. */
        fun onAddOneBestMark(bestMarkContent: com.tencent.calvaza.model.domain.BestMarkContent) {}
    }

    companion object {
        const val TAG = "ReaderReviewListPopup"
        private const val DEFAULT_WRITE_REVIEW_TEXT = "写想法"
        const val ITEM_TYPE_REVIEW = 0x1
        const val ITEM_TYPE_RATING = 0x2
        const val ITEM_TYPE_QUICK_ACTION = 0x3
        const val ITEM_TYPE_LOADING_VIEW = 0x5
        const val ITEM_TYPE_LOAD_MORE_REVIEW_ERROR_VIEW = 0x6
        const val ITEM_TYPE_LOAD_NO_REVIEW_ERROR_VIEW = 0x7
        const val ITEM_TYPE_DEBUG_VIEW = 0x8
        /**
         * Sentinel review id that marks the quick-action row; the comparator, getItemViewType and
         * both list setters check for it.
         */
        private const val quickActionReviewId = "quickAction_id"
    }
}
