/*
 * Shows a review in detail, with its rich HTML body drawn in a web view placed inside the list
 * header. reviewFuture or getSimpleReviewFuture loads and prepares the review. refreshExtraData
 * then copies the HTML and the referenced-review state into fields. Each header render calls
 * renderHtmlContent, which builds the web view on first need and shows or hides its container. A
 * long press on the web view opens a copy dialog. prepareCommentTask turns a comment id into
 * opening the reply editor. The web view pool lives in the companion object, so every instance of
 * this fragment shares it, and onDestroy clears its view and removes it from that pool.
 */
package com.tencent.calvaza.review.detail.fragment

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import androidx.core.content.ContextCompat

import com.jakewharton.rxbinding.view.RxView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.RecyclerObjectPool
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.view.BaseReviewDetailHeaderView
import com.tencent.calvaza.review.detail.view.ReviewDetailHeaderView
import com.tencent.calvaza.review.detail.view.ReviewDetailWebHeaderView
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.R.color.config_color_pressed
import com.tencent.calvaza.ui.R.color.config_color_transparent
import com.tencent.calvaza.ui.R.string as config_r
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.webview.ReviewDetailWebView
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.clipboardutil.ClipBoardUtil
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.rxutilies.WRDataFuture
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService

import moai.core.utilities.string.StringExtention

import rx.Observable
import rx.functions.Func1
import rx.subscriptions.CompositeSubscription

class ReviewRichDetailFragment(constructorData: ReviewDetailConstructorData) : BaseReviewRichDetailFragment(constructorData) {
    /**
     * Built on first access, which in this class is onDestroy; the fragment must still have an
     * activity then, because activity!! throws otherwise.
     */
    private val mAudioContext: AudioPlayContext by lazy {
        AudioPlayContext(activity!!)
    }

    /**
     * The getter builds a new future on every read. A null review from the service passes through
     * unprepared, and repostBy is reversed in place.
     */
    override val reviewFuture: WRDataFuture<ReviewWithExtra>
        get() = object : WRDataFuture<ReviewWithExtra>() {
            override fun init(): Observable<ReviewWithExtra> =
                    Observable.fromCallable {
                        val review: ReviewWithExtra? = WRKotlinService.of(SingleReviewService::class.java).getReview(constructorData.reviewId, true)
                        review?.prepareHtmlContent()
                        review?.repostBy?.reverse()
                        review?.prepareRelatedReviews()
                        review
                    }
        }

    /**
     * Same preparation steps as reviewFuture, but the data comes from getSimpleReview with the
     * fixed arguments 5 and 20.
     */
    override fun getSimpleReviewFuture(): WRDataFuture<ReviewWithExtra> =
        object : WRDataFuture<ReviewWithExtra>() {
            override fun init(): Observable<ReviewWithExtra> =
                    Observable.fromCallable {
                        val reviewWithExtra: ReviewWithExtra? =
                                WRKotlinService.of(SingleReviewService::class.java).getSimpleReview(constructorData.reviewId, 5, 20, true)
                        reviewWithExtra?.prepareHtmlContent()
                        reviewWithExtra?.repostBy?.reverse()
                        reviewWithExtra?.prepareRelatedReviews()
                        reviewWithExtra

                    }
        }

    /**
     * Set only by refreshExtraData; renderHtmlContent checks it against the web view, and the copy
     * dialog copies it.
     */
    private var mHtmlContent: String? = null
    private var mReviewDetailHeaderView: ReviewDetailWebHeaderView? = null
    private var mContentWebView: ReviewDetailWebView? = null
    /**
     * True from a long press until the copy dialog is dismissed, so only a long press makes the
     * dismiss restore the transparent background.
     */
    private var mContentLongPressTag = false
    /**
     * Clears itself after its first run, so later calls through ?.invoke() do nothing and the web
     * view is set up only once per fragment.
     */
    private var mWebViewIniter: (() -> Unit)? = null

    init {
        // The web view is created lazily on first render, only once.
        mWebViewIniter = {
            initReviewContentView()
            mWebViewIniter = null
        }
    }


    /**
     * Plain content rows show only when there is no HTML body. Example: an htmlContent that
     * isPlainText accepts, with content "abc", gives true; a real HTML body gives false, because
     * the web view shows it instead.
     */
    override fun initAdapter(): ReviewRichDetailAdapter = object : ReviewRichDetailAdapter(this@ReviewRichDetailFragment, mReview) {
        override fun needShowContent(extra: ReviewWithExtra?): Boolean
                = extra != null && !existHtmlContent() && !extra.content.isNullOrEmpty()
    }.apply {
        // The adapter has no audio rows of its own; mAudioContext is only released in onDestroy.
        fromOldToNew = false
    }

    /**
     * render is overridden so the HTML body is drawn after the base header content. The layout
     * params -1 and -2 mean MATCH_PARENT width and WRAP_CONTENT height.
     */
    override fun initHeaderView(): BaseReviewDetailHeaderView? {
        mReviewDetailHeaderView = object : ReviewDetailWebHeaderView(context, getHeaderListener()) {
            override fun render(extra: ReviewWithExtra?, imageFetcher: ImageFetcher) {
                super.render(extra, imageFetcher)
                this@ReviewRichDetailFragment.renderHtmlContent()
            }
        }
        mReviewDetailHeaderView?.layoutParams = AbsListView.LayoutParams(-1, -2)
        return mReviewDetailHeaderView
    }


    /**
     * The audio release flag is true only when the screen was opened from FM. The web view is
     * cleared and then removed from the shared pool.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAudioContext.release(constructorData.from == BaseReviewRichDetailFragment.RichDetailFrom.FM)
        mReviewDetailHeaderView?.clearContainer()
        mContentWebView?.let {
            it.clear()
            mContentContainer?.remove(it)
        }
    }

    /**
     * False when no review is loaded; otherwise true only when isPlainText rejects htmlContent.
     */
    private fun existHtmlContent()
            = mReview?.let { !ReviewFragmentEntrance.isPlainText(it.htmlContent) } ?: false

    private fun getHeaderListener(): ReviewDetailHeaderView.HeaderListener
            = object : ReviewDetailHeaderView.HeaderListener {

        override fun gotoProfile(user: User) {
            gotoFriendProfile(user)
        }

        // Opens the fragment's own mBook rather than anything taken from the clicked review.
        override fun onClickArticleSet(review: Review) {
            gotoBookDetail(mBook, "")
        }

        override fun onClickBookInfo(book: Book) {
            gotoBookDetail(book, "")
        }
    }


    /**
     * Does nothing once the review is deleted. Without a review, the reference is cleared and
     * marked deleted, and mHtmlContent keeps its old value.
     */
    override fun refreshExtraData() {
        if (alreadyDeleted) {
            return
        }

        mReview?.apply {
            this@ReviewRichDetailFragment.refReview = this.refReview
            isMIsRefReviewDeleted = this.isRefDeleted()
            mHtmlContent = this.htmlContent
        } ?: run {
            refReview = null
            isMIsRefReviewDeleted = true
        }
    }

    /**
     * Only review types 4, 1 and 5 with an HTML body get the web view. For example, type 1 with
     * HTML builds the view on first call; if checkContent accepts mHtmlContent, loading the
     * content and showing the container is posted through runAfterAnimation with a 0 delay,
     * otherwise the container is shown at once. Any other case hides the container, and nothing
     * happens when mReview is null.
     */
    private fun renderHtmlContent() {
        mReview?.let { review ->
            if (existHtmlContent()
                    && (review.type == 4 || review.type == 1 || review.type == 5)) {
                mWebViewIniter?.invoke()
                if (mContentWebView!=null&&mContentWebView!!.checkContent(mHtmlContent)) {
                    runAfterAnimation(Runnable{
                        mContentWebView?.setReviewContent()
                        mReviewDetailHeaderView?.toggleContainerVisibility(true)
                    },0)
                } else {
                    mReviewDetailHeaderView?.toggleContainerVisibility(true)
                }
            } else {
                mReviewDetailHeaderView?.toggleContainerVisibility(false)
            }
        }
    }

   /**
    * The book exposure is logged only when a book is present. The idea_detail_exp report is also
    * sent only when refMpReviewId is non-empty.
    */
   override fun reviewRender(extra: ReviewWithExtra?) {
        if (extra != null && extra.book != null) {
           OsslogCollect.logNewBookDetailExposure(OssSourceFrom.ReviewDetail, "", extra.book.bookId)

            if (!extra.extra?.refMpReviewId.isNullOrEmpty()) {
                OsslogCollect.logReport(OsslogDefine.LightTimeLine.idea_detail_exp)
            }
        }
    }


    /**
     * The pool is created with argument 1 if absent. A view taken from it is re-initialised;
     * otherwise a new one is built on the application context and added to the pool. Listeners are
     * then set, and the view is put into the header.
     */
    private fun initReviewContentView() {
        if (mContentContainer == null) {
            mContentContainer = RecyclerObjectPool(1)
        }
        mContentWebView = mContentContainer?.get()
        if (mContentWebView == null) {
            mContentWebView = ReviewDetailWebView(WRApplicationContext.sharedInstance())
            mContentContainer?.add(mContentWebView!!)
        } else {
            mContentWebView?.reInit()
        }

        // The user is looked up by id without blocking; on failure only an error log is written,
        // so the tap does nothing visible.
        mContentWebView?.setOnAtUserClickListener { userId ->
            bindObservable(UserHelper.getUserById(userId), { user: User ->
                gotoFriendProfile(user)
            }, {
                WRLog.log(Log.ERROR, TAG, "formatReviewContent() couldn't found user:$userId")
            })
        }
        mContentWebView?.setOnTopicClickListener { topic->
            goToTopicReviewListFragment(topic)
        }

        // Highlights the view and opens the copy dialog with both HTML and plain text, using an
        // empty string when there is no review or content. Returning false leaves the long press
        // unconsumed.
        mContentWebView?.setOnLongClickListener {
            mContentWebView?.setBackgroundColor(ContextCompat.getColor(requireActivity(), config_color_pressed))
            mContentLongPressTag = true
            val htmlString = mHtmlContent
            val plainTextString = if ((mReview != null) && mReview!!.content != null) mReview!!.content else ""
            showCopyDialog(htmlString, plainTextString)
            false
        }
        mContentWebView?.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mReviewDetailHeaderView?.setContentView(mContentWebView!!)
    }

    /**
     * The menu has a single item, so only index 0 is handled. It copies plain text and HTML
     * together and toasts the outcome, and every item click dismisses the dialog.
     */
    private fun showCopyDialog(htmlString: String?, plainTextString: String?) {
        val builder = QMUIDialog.MenuDialogBuilder(activity)
        builder.addItems(arrayOf(resources.getString(R.string.copy))
        ) { dialog, which ->
            when (which) {
                0 -> if (ClipBoardUtil.copyToClipBoard(activity, plainTextString, htmlString)) {
                    Toasts.s(config_r.copy_success)
                } else {
                    Toasts.s("复制失败，请重试")
                }
            }
            dialog.dismiss()
        }
        val dialog = builder.create()
        // Resets the highlight only when a long press set the tag, and then clears the tag.
        dialog.setOnDismissListener {
            if (mContentLongPressTag) {
                mContentWebView?.setBackgroundColor(ContextCompat.getColor(activity!!, config_color_transparent))
                mContentLongPressTag = false
            }
        }
        dialog.show()
    }

    /**
     * Taps on the header hide the keyboard and chat editor. The subscription is kept in the given
     * composite, so it ends when that composite is unsubscribed.
     */
    override fun subscribeDetail(subscription: CompositeSubscription) {
        mHeaderView?.apply {
            subscription.add(RxView.clicks(this)
                    .subscribe{
                        hideKeyBoard()
                        hideChatEditor()
                    })
        }

    }

    companion object {
        private val TAG = ReviewRichDetailFragment::class.java.simpleName
        /**
         * Held in the companion, so the pool outlives any single fragment and is shared by all
         * instances in the process.
         */
        private var mContentContainer: RecyclerObjectPool<ReviewDetailWebView>? = null
    }

    /**
     * Only builds the observable into mPreparedTask; nothing runs until it is subscribed. It emits
     * true when handled. A missing review gives true at once; an empty id opens an untargeted
     * editor after 300 ms, with targetCommentId -1; a matching comment opens a reply naming its
     * author and scrolls to it; no match gives false.
     */
    override fun prepareCommentTask(commentId: String) {
        mPreparedTask = Observable.just(commentId)
                .map(Func1<String, Boolean> { commentId1 ->
                    if (mReview == null) {
                        return@Func1 true
                    }
                    if (commentId1.isNullOrEmpty()) {
                        runOnMainThread({
                            targetCommentId = -1
                            showChatEditor(null, Int.MAX_VALUE, null)
                        }, 300)
                        return@Func1 true
                    }
                    if (mReview?.comments != null) {
                        val commentSize = mReview!!.comments.size
                        for (i in 0 until commentSize) {
                            val targetComment = mReview!!.comments[i]
                            if (StringExtention.equals(targetComment.commentId, commentId1)) {
                                toggleToolBarVisibility(false)

                                // The editor is made visible only if hidden, but the keyboard is
                                // shown again after onShowChatEditor in both cases.
                                if (!mChatEditor.isShown) {
                                    mChatEditor.visibility = View.VISIBLE
                                    showKeyBoard()
                                    mChatEditor.editText.requestFocus()
                                }

                                onShowChatEditor()
                                showKeyBoard()

                                mChatEditor.editText.hint = String.format(resources.getString(R.string.review_comment_reply_hint),
                                        UserHelper.getUserNameShowForMySelf(targetComment.author))
                                scrollToTheComment(commentId1)
                                return@Func1 true
                            }
                        }
                    }
                    return@Func1 false
                })
    }

}
