/*
 * Drives a RecyclerView of comments: mListModule holds the rows, and this adapter maps each row's
 * type to a layout and a view director, renders it, and turns taps into page loads, replies, likes
 * and navigation. The first page loads in init. When autoExpandAll is set, that load also fetches
 * the sub-comments of the first comment that has more. Later pages load from startLoading when a
 * loading row is tapped. Each finished load is applied at once, or, while
 * renderAfterStartAnimationEnd holds and notifyStartAnimationEnd has not run, queued until it
 * runs. View refreshes are posted to the attached RecyclerView, and release cancels every load and
 * frees the list model.
 */
package com.tencent.calvaza.review.detail.fragment

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedBottomRecyclerView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.clipboardutil.ClipBoardUtil
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.reader.font.FontSizeService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.comment.CommentParent
import com.tencent.calvaza.singlereviewservice.comment.HeaderCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.LoadingCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.MoreCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.NormalCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.SubLoadingCommentViewModule
import com.tencent.calvaza.singlereviewservice.comment.TitleCommentViewModule
import com.tencent.calvaza.singlereviewservice.domain.BaseCommentDomainHolder
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * review is handed to every comment render and to each CommentDetailFragment opened from here.
 * autoExpandAll is passed to the list model and also makes init fetch one sub-list.
 * renderAfterStartAnimationEnd holds loaded data back until notifyStartAnimationEnd.
 */
open class CommentDirectorAdapter(
        private val fragment: CalvaZaFragment,
        private val mParent: CommentParent,
        private val blinkDelayTime: Long = 200,
        private var review: ReviewWithExtra? = null,
        private var renderAfterStartAnimationEnd: Boolean = false,
        private var autoExpandAll: Boolean = false,
        /** The comments belong to a WeChat official-account article. */
        val isWxMp: Boolean = false,
        /** The comments belong to an article of the app's own official-account mode. */
        val isSelfMpMode: Boolean = false,
        /** The list is the comment detail page (one comment and its replies). */
        val isCommentDetail: Boolean = false,
        /** The list starts with the header row of the commented item (see setHeader). */
        val showHeader: Boolean = false) : LayoutViewDirectorAdapter<ViewDirector>(fragment.context) {
    /**
     * Set once and never reset. With renderAfterStartAnimationEnd it decides whether a finished
     * load is applied now or queued.
     */
    private var isStartAnimationEnd = false

    /**
     * Runs the queued actions in the order they were queued, then empties the queue, so a second
     * call does nothing. Loads that finish afterwards apply directly because the flag stays true.
     */
    fun notifyStartAnimationEnd() {
        isStartAnimationEnd = true
        pendingRenderActionList.forEach(Runnable::run)
        pendingRenderActionList.clear()
    }

    /**
     * Filled only while renderAfterStartAnimationEnd is true and the start animation has not
     * ended. Each entry adds loaded rows and redraws.
     */
    private val pendingRenderActionList = arrayListOf<Runnable>()

    /**
     * Makes jumpToFindSubCommentIfNeed act at most once per adapter, even if the adapter is
     * attached again after a detach.
     */
    private var mHasJump = false

    /**
     * The single attached list. It is null before attach and after detach; then refreshes, scrolls
     * and scroll-to-selected do nothing.
     */
    private var mRecyclerView: RecyclerView? = null

    /**
     * Only the latest accuse request is kept; starting a new one unsubscribes the previous one.
     */
    private var mReportSubscription: Subscription? = null

    /**
     * Comment to scroll to after the first page loads. It is cleared only once a scroll could be
     * scheduled, which needs an attached RecyclerView.
     */
    private var mSelectedCommentId: String? = null

    /**
     * Pending database lookup for a reply tap. A new tap cancels it, so only the latest tap
     * reaches onComment.
     */
    private var mToCommentSubscription: Subscription? = null

    /**
     * Receives the tapped view, the comment loaded from domainService and the row position at tap
     * time, on the main thread.
     */
    var onComment: ((View, BaseCommentDomainHolder, Int) -> Unit)? = null

    /**
     * Called after domainService.like with the same comment id and flag.
     */
    var onLike: ((String, Boolean) -> Unit)? = null

    /**
     * In-flight page loads keyed by the loading row's id(), so release can unsubscribe each one. A
     * later load for the same row replaces its entry.
     */
    private val mLoadingMap = HashMap<Long, Subscription>()

    /**
     * Starts at 17dp and is replaced by calculateFontSize in init, before any comment director is
     * created.
     */
    private var fontSizeFollowReader = fragment.context.dip(17)

    /**
     * Accepts the reader's font size index only in 0..11 and uses 0 otherwise. It then takes that
     * size in px, minus 3dp, and keeps at least 14. Example: 60px with dip(3) = 9 gives 51; 20px
     * gives 11, raised to 14.
     */
    private fun calculateFontSize() {
        val readerSetting = ReaderSQLiteStorage.sharedInstance()!!.setting
        val size = if (readerSetting.fontSize >= 0 && readerSetting.fontSize < 12) {
            readerSetting.fontSize
        } else {
            0
        }
        fontSizeFollowReader =
                (FontSizeService.getFontSizeInPx(size, false) - fragment.context.dip(3)).coerceAtLeast(14)
    }

    /**
     * 列表数据
     */
    protected val mListModule = MultiCommentListViewModule(mParent, autoExpandAll, { headChange ->
        if (headChange < 0) {
            // A negative change from the list model redraws every row; a non-negative one is the
            // single row position to redraw.
            refreshAll()
        } else {
            refreshItem(headChange)
        }
    }, { id ->
        scrollToItem(id)
    })

    /**
     * Deleted comments (actualDel == 1) are ignored. A "more" tap, or a comment that cannot be
     * replied to (for example your own), opens the dialog. Otherwise the comment's domain holder
     * is loaded on a background scheduler and handed to onComment on the main thread.
     */
    private val mCommentClickListener: (View, NormalCommentViewModule, Boolean) -> Unit = { view, commentModule, more ->
        if (commentModule.actualDel == 1) {
            WRLog.log(Log.DEBUG, TAG, "mCommentClickListener: deleted ignored")
        } else if (more || !canCommentReply(commentModule)) {
            showCommentDialog(commentModule)
        } else {
            // Cancel any earlier lookup so two quick taps do not start two reply flows.
            mToCommentSubscription?.unsubscribe()
            WRLog.log(Log.DEBUG, TAG, "mCommentClickListener: do comment " + commentModule.commentId)
            mToCommentSubscription = Observable.just(commentModule.commentId).subscribeOn(WRSchedulers.background())
                    .map { commentId ->
                        mParent.domainService.load(commentId)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ domain ->
                        if (domain != null) {
                            onComment?.invoke(view, domain, commentModule.position)
                        } else {
                            // The id had a view row but domainService returned nothing for it, so
                            // no reply is started.
                            WRLog.log(Log.WARN, TAG, "mCommentClickListener: no comment in db")
                        }
                    }, { err ->
                        WRLog.log(Log.WARN, TAG, "mCommentClickListener: failed", err)
                    })
        }
    }

    /**
     * The domain state is updated first, then the outside listener is told.
     */
    private val mCommentLikeListener: (String, Boolean) -> Unit = { commentId, like ->
        mParent.domainService.like(commentId, like)
        onLike?.invoke(commentId, like)
    }

    /**
     * Main-looper handler for delayed navigation. Unlike refreshes, its posts do not depend on a
     * RecyclerView being attached.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * The order matters. Font size is computed before directors exist, and stable ids are set
     * before any RecyclerView registers as an observer, which RecyclerView requires. The loading
     * row is marked loading so a tap cannot start a second first-page request.
     */
    init {
        calculateFontSize()
        setHasStableIds(true)
        mListModule.loadingModule.isLoading = true
        // Stored under the loading row's id so release can cancel the first-page request.
        val id = mListModule.loadingModule.id()
        mLoadingMap.put(id, mParent.initList().flatMap { info ->
            // when expanding all, also load the sub comments of the first comment that has more
            var comment = if (autoExpandAll) {
                info.commentList.comments.firstOrNull {
                    it.hasMore
                }
            } else {
                null
            }
            // With no comment to expand, the pair carries null and the finish step skips
            // addSubComments.
            if (comment == null) {
                Observable.just(Pair(info, null))
            } else {
                // The pair is emitted only after both the first page and this comment's sub-list,
                // from its offset, have arrived.
                mParent.moreSubList(comment.commentId, comment.offset).map { subList ->
                    Pair(info, subList)
                }
            }
        }.subscribe({ initResult ->
            val info = initResult.first
            // Top-level comments are added before sub-comments so the parent rows exist. The list
            // is redrawn before the selected comment is scrolled to.
            val finishRequest =
                    Runnable {
                        WRLog.log(
                                Log.DEBUG,
                                TAG,
                                "init: init list over " + info.commentList.hostId + " " + info.commentList.commentId +
                                        " " + info.commentList.comments.size + " " + info.commentList.hasMore + " " +
                                        info.commentList.offset + " " + info.selectCommentId)
                        mListModule.addComments(info.commentList)
                        initResult.second?.let { mListModule.addSubComments(it) }
                        onLoadSuccess(mListModule.loadingModule)
                        mSelectedCommentId = info.selectCommentId
                        scrollToSelectedComment()
                    }
            // Applies now when deferral is off or the animation has ended; otherwise it waits in
            // the queue for notifyStartAnimationEnd.
            if (!renderAfterStartAnimationEnd || isStartAnimationEnd) {
                finishRequest.run()
            } else {
                pendingRenderActionList.add(finishRequest)
            }
        }, {
            // The loading row is marked failed and not loading, so tapping it again goes through
            // startLoading and retries.
            onLoadFailed(mListModule.loadingModule, it)
        }))
    }

    /**
     * Forwards the reject flag with the host and comment ids. The returned subscription is kept so
     * release can cancel it.
     */
    private fun accuseComment(commentId: String, reject: Boolean) {
        mReportSubscription?.unsubscribe()
        mReportSubscription = mParent.domainService.accuse(fragment.context, mParent.hostId, commentId, reject)
    }

    private fun copyContent2Clipboard(content: String) {
        ClipBoardUtil.copyToClipboard(fragment.context, content)
    }

    private fun deleteComment(commentId: String) {

    }

    /**
     * Returns false when no account is logged in, since vid is then null.
     */
    private fun isSelfComment(commentModule: NormalCommentViewModule): Boolean {
        val vid = AccountManager.getInstance().getCurrentLoginAccount()?.vid
        return null != vid && vid == commentModule.domain.authorVid
    }

    /**
     * Clearing isLoading is what lets the loading director call startLoading again on the next
     * tap. startLoading then clears isFailed.
     */
    private fun onLoadFailed(loadingModule: LoadingCommentViewModule, err: Throwable) {
        WRLog.log(Log.WARN, TAG, "onLoadFailed: $loadingModule", err)
        loadingModule.isFailed = true
        loadingModule.isLoading = false
        refreshItem(loadingModule.position)
    }

    /**
     * A scrollDis of 0 skips scrolling. Any other value, the default -1 included, is scrolled by
     * 250 ms later, using a 1200 ms smooth scroll on a QMUI nested bottom list.
     */
    private fun onLoadSuccess(loadingModule: LoadingCommentViewModule, scrollDis: Int = -1) {
        WRLog.log(Log.DEBUG, TAG, "onLoadSuccess: $loadingModule")
        loadingModule.isLoading = false
        refreshAll()
        if (scrollDis != 0) {
            // When detached there is nothing to scroll, and refreshAll above was already a no-op.
            val recycler = mRecyclerView ?: return
            recycler.postDelayed({
                if (recycler is QMUIContinuousNestedBottomRecyclerView) {
                    recycler.smoothScrollYBy(scrollDis, 1200)
                } else {
                    recycler.smoothScrollBy(0, scrollDis)
                }
            }, 250)
        }
    }

    /**
     * The id is kept when scrollToItem returns false, which happens when no RecyclerView is
     * attached.
     */
    private fun scrollToSelectedComment() {
        mSelectedCommentId?.let { id ->
            WRLog.log(Log.DEBUG, TAG, "scrollToSelectedComment: $id")
            if (scrollToItem(id)) {
                mSelectedCommentId = null
            }
        }
    }

    private fun showCommentDialog(commentModule: NormalCommentViewModule) {

    }

    /**
     * Returns early while a load is already running. Sub-comment rows page through one comment's
     * replies; other loading rows page the top-level list.
     */
    private fun startLoading(loadingModule: LoadingCommentViewModule) {
        if (loadingModule.isLoading) {
            return
        }
        loadingModule.isFailed = false
        loadingModule.isLoading = true
        refreshItem(loadingModule.position)
        if (loadingModule is SubLoadingCommentViewModule) {
            var scrollDis = 0
            // when loading at the list tail, scroll so the parent comment or the newly loaded items come into view
            if (loadingModule.isListTail && loadingModule.position > 1 && !autoExpandAll) {
                mRecyclerView?.let { recycler ->
                    val defaultHeight = recycler.dip(120)
                    scrollDis = recycler.height - defaultHeight
                    val layoutManager = recycler.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        val me = layoutManager.findViewByPosition(loadingModule.position - 1)
                        var i = mListModule.getPosition(loadingModule.commentId)
                        if (i in 0 until loadingModule.position) {
                            val lastParent = layoutManager.findViewByPosition(i)
                            if (me != null) {
                                if (lastParent != null && lastParent.top > 0 && me.bottom - lastParent.top <= me.bottom - recycler.dip(20)) {
                                    scrollDis = lastParent.top
                                } else if (me.bottom > defaultHeight) {
                                    scrollDis = me.bottom - defaultHeight
                                } else {
                                    scrollDis = 0
                                }
                            }
                        }
                    }
                }
            }

            // The scroll distance was measured from the layout at tap time; it is used only when
            // the sub-list arrives.
            val id = loadingModule.id()
            mLoadingMap.put(id, mParent.moreSubList(loadingModule.commentId, loadingModule.offset).subscribe({ subList ->
                val finishRequest = Runnable {
                    mListModule.addSubComments(subList)
                    onLoadSuccess(loadingModule, scrollDis)
                }
                if (!renderAfterStartAnimationEnd || isStartAnimationEnd) {
                    finishRequest.run()
                } else {
                    pendingRenderActionList.add(finishRequest)
                }
            }, { err -> onLoadFailed(loadingModule, err) }))
        } else {
            // Top-level page from the row's offset. onLoadSuccess uses its default scroll distance
            // here.
            val id = loadingModule.id()
            mLoadingMap[id] = mParent.moreList(loadingModule.offset).subscribe({ list ->
                val finishRequest = Runnable {
                    mListModule.addComments(list)
                    onLoadSuccess(loadingModule)
                }
                if (!renderAfterStartAnimationEnd || isStartAnimationEnd) {
                    finishRequest.run()
                } else {
                    pendingRenderActionList.add(finishRequest)
                }
            }, { err -> onLoadFailed(loadingModule, err) })
        }
    }

    /**
     * Replying needs all three: not your own comment, not offline in domainService, and not
     * deleted (actualDel == 0).
     */
    fun canCommentReply(module: NormalCommentViewModule): Boolean {
        return !isSelfComment(module) && !mParent.domainService.isOffline(module.commentId) && module.actualDel == 0
    }

    /**
     * Returns null when detached or when no view holder is bound at that position.
     */
    protected open fun getDirectorByPosition(position: Int): ViewDirector? {
        return (mRecyclerView?.findViewHolderForAdapterPosition(position) as? ViewDirectorHolder<*>)?.director
    }

    override fun getItemCount(): Int {
        return mListModule.getSize()
    }

    fun getItemDefaultHeightInDp(position: Int): Int {
        return mListModule.getItem(position).defHeightInDp()
    }

    /**
     * Stable ids are on, so the list model's id() must be unique per row and must stay the same
     * for a row across refreshes.
     */
    override fun getItemId(position: Int): Long {
        return mListModule.getItem(position).id()
    }

    override fun getItemViewType(position: Int): Int {
        return mListModule.getItem(position).type()
    }

    /**
     * Must stay in step with onCreateViewDirector. Types 0 and 6 share the normal layout, and 2
     * and 3 share the loading layout. Any other type throws.
     */
    override fun getLayoutId(viewType: Int): Int {
        return when (viewType) {
            1 -> R.layout.comment_list_title_item
            4 -> R.layout.comment_list_empty_item
            0,
            6 -> R.layout.comment_list_normal_item
            2,
            3 -> R.layout.comment_list_loading_item
            5 -> R.layout.comment_list_more_item
            7 -> R.layout.comment_list_divider_item
            8 -> R.layout.comment_list_gap_item
            else -> throw IllegalStateException("wrong view type $viewType")
        }
    }

    protected fun getPositionByCommentId(commentId: String): Int {
        return mListModule.getPosition(commentId)
    }

    /**
     * Runs on the first attach only. It opens a detail page when mParent names a sub-location
     * parent, 250 ms later on the main looper.
     */
    protected fun jumpToFindSubCommentIfNeed() {
        if (mHasJump) {
            return
        }
        mHasJump = true
        val subLocationParent = mParent.getSubLocationParent()
        if (subLocationParent != null) {
            mHandler.postDelayed({
                fragment.startFragment(CommentDetailFragment(subLocationParent, review, fragment))
            }, 250)
        }
    }

    /**
     * An adapter serves one list at a time. Attaching to a second list without a detach in between
     * throws.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        if (mRecyclerView != null) {
            throw IllegalStateException("cannot attach to double recycle view")
        }
        mRecyclerView = recyclerView
        jumpToFindSubCommentIfNeed()
    }

    /**
     * Types 0 and 6 both build CommentItemDirector. Type 0 passes mParent.level and false; type 6
     * passes Int.MAX_VALUE and true. Both share the click and like listeners and the computed font
     * size.
     */
    override fun onCreateViewDirector(view: View, viewType: Int): ViewDirector {
        return when(viewType) {
            1, 4 -> TextViewDirector(view as AppCompatTextView)
            0 -> CommentItemDirector(view, fragment, mParent.level, mCommentClickListener, mCommentLikeListener, false, fontSizeFollowReader)
            6 -> CommentItemDirector(view, fragment, Int.MAX_VALUE, mCommentClickListener, mCommentLikeListener, true, fontSizeFollowReader)
            2, 3 -> {
                CommentLoadingDirector(view) {
                    // Skips taps while a load for this row is in flight.
                    if (!it.isLoading) {
                        startLoading(it)
                    }
                }
            }
            5 -> {
                CommentMoreDirector(view) {
                    // A jump row opens a detail page when mParent resolves a parent for it. Any
                    // other row unfolds in place and is redrawn only when unfold reports a change.
                    if (it.isJump) {
                        val parent = mParent.getSubJumpParent(it.commentId, it.authorName)
                        if (parent != null) {
                            fragment.startFragment(CommentDetailFragment(parent, review, fragment))
                        }
                    } else if (mListModule.unfold(it)) {
                        refreshItem(it.position)
                    }
                }
            }
            7, 8 -> {
                ColorViewDirector(view, 11)
            }
            else -> {
                throw IllegalStateException("wrong view type $viewType")
            }
        }
    }

    /**
     * Clearing the reference makes later refreshes no-ops and allows attaching again.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }

    /**
     * Views are recycled, so padding is set on every bind. Only the last row of a list with more
     * than one row gets 16dp; with a single row it stays 0.
     */
    override fun onRenderDirector(director: ViewDirector, position: Int) {
        if (position == itemCount - 1 && itemCount > 1) {
            QMUIViewHelper.setPaddingBottom(director.rootView, QMUIDisplayHelper.dpToPx(16))
        } else {
            QMUIViewHelper.setPaddingBottom(director.rootView, QMUIDisplayHelper.dpToPx(0))
        }
        val model = mListModule.getItem(position)
        when (model) {
            is NormalCommentViewModule -> {
                (director as CommentItemDirector).render(model, review)
            }
            is TitleCommentViewModule -> {
                (director as TextViewDirector).renderText(if (model.isHot) "热门评论" else "最新评论")
            }
            is MoreCommentViewModule -> {
                (director as CommentMoreDirector).render(model)
            }
            is LoadingCommentViewModule -> {
                (director as CommentLoadingDirector).render(model)
            }
        }
    }

    /**
     * Being final, the call in init cannot reach a subclass override before the subclass's own
     * fields are set.
     */
    final override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(hasStableIds)
    }

    /**
     * Posted so notifyDataSetChanged runs in a later UI-thread message rather than during the
     * current call. Nothing happens while detached.
     */
    override fun refreshAll() {
        mRecyclerView?.post {
            notifyDataSetChanged()
        }
    }

    /**
     * Rebuilds the comment models from their current data, then redraws every row.
     */
    fun refreshComment(){
        mListModule.updateAllComments()
        refreshAll()
    }

    /**
     * The position is captured now but notified later. A row shift in between would redraw
     * whatever then sits there.
     */
    protected open fun refreshItem(position: Int) {
        mRecyclerView?.post {
            notifyItemChanged(position)
        }
    }

    /**
     * Cancels all page loads, recycles directors of the attached list, releases the list model and
     * drops the report and reply subscriptions. The RecyclerView stays attached.
     */
    fun release() {
        WRLog.log(Log.INFO, TAG, "release: ")
        mLoadingMap.values.forEach(Subscription::unsubscribe)
        mRecyclerView?.let {
            it.recycleAllDirectors()
        }
        mListModule.release()
        mReportSubscription?.unsubscribe()
        mReportSubscription = null
        mToCommentSubscription?.unsubscribe()
        mToCommentSubscription = null
    }

    /**
     * Returns true whenever attached, even if the comment is never found. The position is looked
     * up 120 ms later, so rows added in between count. Offset 0 puts the row at the top.
     */
    protected open fun scrollToItem(commentId: String): Boolean {

        mRecyclerView?.let { recycler ->
            recycler.postDelayed({
                val position = getPositionByCommentId(commentId)
                if (position > -1) {
                    val layoutManager = recycler.layoutManager
                    if (layoutManager != null && layoutManager is LinearLayoutManager) {
                        layoutManager.scrollToPositionWithOffset(position, 0)
                    } else {
                        recycler.scrollToPosition(position)
                    }
                }
            }, 120)
            return true
        }
        return false
    }

    /**
     * While detached, the header is only stored. When attached, a structural change (setHeader
     * returns true) redraws all rows. Otherwise a non-null header redraws row 0, and a null one
     * redraws nothing.
     */
    fun setHeader(header: HeaderCommentViewModule?) {
        if (mRecyclerView == null) {
            mListModule.setHeader(header)
        } else if(mListModule.setHeader(header)) {
            refreshAll()
        } else if (header != null) {
            refreshItem(0)
        }
    }

    /**
     * Only sets the flag on the list model; no refresh is posted here.
     */
    fun setTopDivider(topDivider:Boolean) {
        mListModule.hasTopDivider = topDivider
    }

    companion object {
        private const val TAG = "CommentDirectorAdapter"

        /**
         * Each dialog item pairs an action key with the label shown for it.
         */
        private val DIALOG_ITEM_COPY = "copy" to "复 制"

        private val DIALOG_ITEM_DELETE = "delete" to "删 除"

        private val DIALOG_ITEM_ACCUSE = "accuse" to "举报并拉黑"

        private val DIALOG_ITEM_REPORT = "report" to "举 报"
    }
}
