/*
 * Builds one timeline row for a review. The constructor adds a fixed set of sub-views once:
 * content, article content, audio, lecture, comics, book info, quote, operator bar, an optional
 * debug view, likes, a comment list and an all-comments footer. initEvent then wires one shared
 * EventListener into each sub-view. Every click is forwarded through mActionListener, often with
 * the position saved by the last doRender, so the host must call setActionListener to receive
 * anything. doRender saves the review and position, decides which sub-views are visible and fills
 * them; comment rows are recycled through a small pool between renders.
 */
package com.tencent.calvaza.home.LightReadFeed.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.util.Pools

import com.qmuiteam.qmui.c.r
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.LightReadFeed.fragment.LightTimelineAdapter
import com.tencent.calvaza.home.LightReadFeed.model.LightLineData
import com.tencent.calvaza.home.view.reviewitem.ReviewListItemViewHelper
import com.tencent.calvaza.home.view.reviewitem.view.IReviewItemViewArea
import com.tencent.calvaza.home.view.reviewitem.view.ReviewAudioContentAreaView
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemAllCommentView
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemBaseContentView
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemBookCoverAudioPlayView
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemBookInfoView
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemComicsView
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemCommentView
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemContentView
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemDebugView
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemFmView
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemLectureView
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemLikeView
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemMPContentView
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemOperatorView
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemQuoteView
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.profile.fragment.ProfileFragment
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.mp.model.MpReadFrom
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.util.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import moai.proxy.Nullable
import moai.proxy.Reflections

import org.jetbrains.anko.cd

import rx.subscriptions.CompositeSubscription

class TimelineReviewItemView(context: Context, uiConfig: ReviewUIConfig, private val mImageFetcher: ImageFetcher, private val mCompositeSubscription: CompositeSubscription) : TimelineBaseItemView(context, uiConfig) {
    /**
     * Created by detach on the first release, so acquire builds fresh comment views until some row
     * has had its comments removed once.
     */
    private var mCachePool: Pools.Pool<ReviewItemCommentView>? = null
    private lateinit var mContentView: ReviewItemContentView
    private lateinit var mMpContentView: ReviewItemMPContentView
    private lateinit var mAudioContentAreaView: ReviewAudioContentAreaView
    private lateinit var mLectureView: ReviewItemLectureView
    private lateinit var mReviewItemComicsView: ReviewItemComicsView
    private lateinit var mBookInfoView: ReviewItemBookInfoView
    private lateinit var mItemQuoteView: ReviewItemQuoteView
    private lateinit var mReviewItemOperatorView: ReviewItemOperatorView
    private var mReviewItemDebugView: ReviewItemDebugView? = null
    private lateinit var mReviewItemLikeView: ReviewItemLikeView
    private lateinit var mCommentsLayout: LinearLayout
    /**
     * Set by doRender and read by the click handlers; it is null before the first render, and the
     * handlers that use !! rely on a render having happened.
     */
    private var mReview: ReviewWithExtra? = null
    /**
     * Adapter position from the last doRender, passed back to the host by the position-based
     * callbacks so the host can find the row.
     */
    private var mPosition: Int = 0
    private lateinit var mItemAllCommentView: ReviewItemAllCommentView
    /**
     * Wrapped in Nullable so the handlers can call get() without a null check; setActionListener
     * fills it.
     */
    private val mActionListener: Nullable<ActionListener> = Reflections.nullable(ActionListener::class.java)
    private lateinit var mAudioPlayContext: AudioPlayContext
    /**
     * Bottom margin given to the operator bar when nothing is shown below it; computed once from
     * the context at construction.
     */
    private val mOperatorViewBottomMarginIfNeed = cd.E(context, 2)
    /**
     * One listener shared by all pooled comment rows and created on first use in handleComment;
     * the comment indexes it receives refer to mReview's comment list.
     */
    private val commentAreaListener: ReviewItemCommentView.CommentAreaListener by lazy {
        object : ReviewItemCommentView.CommentAreaListener {
            override fun notifyPressStateChange(pressed: Boolean, areaView: IReviewItemViewArea) {

            }

            override fun onReviewItemClick() {
            }

            /**
             * comment_id chooses whose profile opens: 1 opens the comment's author, any other
             * value opens replyUser, and a null user does nothing. Example: comment_id 2 on a
             * reply opens the user being replied to.
             */
            override fun onClickAuthor(commentIndex: Int, comment_id: Int) {
                val comment = mReview!!.comments[commentIndex] as Comment
                var user = if (comment_id == 1) comment.author else comment.replyUser
                if (user != null) {
                    mActionListener.get().goProfile(user, ProfileFragment.From.TIMELINE_DISCUESS)
                }
            }

            override fun onClickComment(commentItemView: ReviewItemCommentView, commentIndex: Int) {
                // Indexes at or past the end of the current list are ignored; with 3 comments,
                // index 3 returns here.
                if (commentIndex >= mReview!!.comments.size) {
                    return
                }
                mActionListener.get().onCommentClick(commentItemView, mReview!!, mPosition, commentIndex)
            }

            override fun onLongClickComment(commentIndex: Int) {
                if (commentIndex >= mReview!!.comments.size) {
                    return
                }
                mActionListener.get().onCommentLongClick(mReview!!, mPosition, commentIndex)
            }
        }
    }

    /**
     * Children are added once, in this order, and are never removed; doRender only toggles their
     * visibility. initEvent runs last because it attaches listeners to every view created here,
     * including the debug view when it exists.
     */
    init {
        mContentView = ReviewItemContentView(context, mUIConfig)
        mContentView.fromTimeline = true
        mContentView.background = null
        mContentView.isClickable = false
        addView(mContentView)

        mMpContentView = ReviewItemMPContentView(context, mUIConfig)
        mMpContentView.background = null
        mMpContentView.isClickable = false
        addView(mMpContentView)

        mAudioContentAreaView = ReviewAudioContentAreaView(context)
        mAudioContentAreaView.background = null
        mAudioContentAreaView.isClickable = false
        addView(mAudioContentAreaView)

        mLectureView = ReviewItemLectureView(context)
        mLectureView.background = null
        mLectureView.isClickable = false
        addView(mLectureView)

        mReviewItemComicsView = ReviewItemComicsView(context)
        mReviewItemComicsView.background = null
        mReviewItemComicsView.isClickable = false
        addView(mReviewItemComicsView)

        mBookInfoView = ReviewItemBookInfoView(context, mUIConfig)
        mBookInfoView.background = null
        mBookInfoView.isClickable = false
        addView(mBookInfoView)

        mItemQuoteView = ReviewItemQuoteView(context, mUIConfig)
        mItemQuoteView.background = null
        mItemQuoteView.isClickable = false
        addView(mItemQuoteView)

        mReviewItemOperatorView = ReviewItemOperatorView(context, mUIConfig)
        mReviewItemOperatorView.background = null
        mReviewItemOperatorView.isClickable = false
        addView(mReviewItemOperatorView)

        // The debug view exists only when this flag is on at construction, so every later use of
        // it goes through ?.
        if (LightTimelineAdapter.ENABLE_DEBUG) {
            mReviewItemDebugView = ReviewItemDebugView(context, mUIConfig)
            addView(mReviewItemDebugView)
        }

        mReviewItemLikeView = ReviewItemLikeView(context)
        mReviewItemLikeView.fromTimeline = true
        mReviewItemLikeView.background = null
        mReviewItemLikeView.isClickable = false
        addView(mReviewItemLikeView)

        // Holds only the per-comment rows; handleComment refills it on each render and detach
        // empties it.
        mCommentsLayout = LinearLayout(context)
        mCommentsLayout.orientation = LinearLayout.VERTICAL
        addView(mCommentsLayout)

        mItemAllCommentView = ReviewItemAllCommentView(context)
        mItemAllCommentView.isClickable = false
        mItemAllCommentView.background = null
        addView(mItemAllCommentView)
        initEvent()
    }

    /**
     * Hands the context straight to the audio area; the lateinit field is assigned only here.
     */
    fun setAudioPlayContext(audioPlayContext: AudioPlayContext) {
        mAudioPlayContext = audioPlayContext
        mAudioContentAreaView.setAudioPlayContext(mAudioPlayContext)
        // The quote view plays no audio now (its lecture cover reports clicks through the area listener).
    }

    /**
     * Stores the host listener that every forwarded click reaches.
     */
    fun setActionListener(actionListener: ActionListener) {
        mActionListener.set(actionListener)
    }

    /**
     * One object implements every area-listener interface bundled in EventListener, so all
     * sub-views share the same instance and the same saved review and position.
     */
    private fun initEvent() {
        val eventListener = object : EventListener {
            override fun onClickComicThumb(review: ReviewWithExtra) {
                mActionListener.get().gotoComicReader(review)
            }

            // Asks the host to render this row again, identified by the saved position.
            override fun onClickRender() {
                mActionListener.get().reRender(mPosition)
            }

            override fun onClickFm(review: ReviewWithExtra) {
                mActionListener.get().onClickFm(review)
            }


            override fun onCLickLectureCover(review: ReviewWithExtra, bookCoverView: ReviewItemBookCoverAudioPlayView) {
                mActionListener.get().onClickLectureCover(review, bookCoverView)
            }

            override fun gotoArticleBook(extra: ReviewWithExtra) {
                mActionListener.get().gotoArticleBook(extra)
            }

            override fun onClickReviewQuoteContainer(oriReview: ReviewWithExtra, refReview: ReviewWithExtra) {
                mActionListener.get().goRefReviewDetail(oriReview, refReview)
            }

            override fun onClickDelete() {
                mActionListener.get().onClickDelete(mPosition)
            }

            override fun onClickCommentBtn(commentBtn: View) {
                mUIConfig?.logReviewPraise()
                mActionListener.get().onClickCommentBtn(commentBtn, mPosition)
            }

            override fun onClickPraiseBtn() {
                mUIConfig?.logReviewPraise()
                mActionListener.get().onClickPraiseBtn(mPosition)
            }

            override fun onClickShareBtn() {
                mUIConfig?.logReviewForward()
                mActionListener.get().onClickShareBtn(mPosition)
            }

            // Opens the review detail with isNeedToAllComments true; does nothing before a review
            // has been rendered.
            override fun onAllLikeClick() {
                mReview?.let {
                    mActionListener.get().goReviewDetail(it, true, null, null);
                }
            }

            override fun onAvatarClick(user: User) {
                mActionListener.get().goProfile(user, ProfileFragment.From.TIMELINE)
            }

            override fun onClickLectureCover(review: ReviewWithExtra, lectureView: ReviewItemBookCoverAudioPlayView) {
                mActionListener.get().onClickLectureCover(review, lectureView)
            }

            override fun onClickLecture(review: ReviewWithExtra) {
                mActionListener.get().goLecture(review)
            }

            // The current area listeners deliver no profile, topic or @user clicks of the content (the
            // avatar goes through onAvatarClick); these three stay as plain members.
            fun gotoProfile(user: User) {
                mActionListener.get().goProfile(user, ProfileFragment.From.TIMELINE)
            }

            override fun onClickBookQuoteContent() {
                mActionListener.get().goChapter(mReview)
            }

            override fun onClickBookInfoContainer() {
                mActionListener.get().goBookDetail(mReview)
            }

            override fun onClickCheck(review: ReviewWithExtra) {
                mActionListener.get().goReviewDetail(review, false, null, null);
            }

            fun onClickContentTopic(topic: String) {
                mActionListener.get().goTopic(topic)
            }

            fun onClickContentAtUser(userVid: Int) {
                mActionListener.get().goProfile(userVid)
            }

            override fun onClickContent(review: ReviewWithExtra) {
                mActionListener.get().goReviewDetail(review, false, null, null)
            }

            // Handled here instead of being forwarded: shows a copy dialog for the long-pressed
            // text.
            override fun onLongClickContent(content: String) {
                ReviewUIHelper.showCopyDialog(context, content)
            }

            // Leads to the same choice as an avatar click.
            override fun onClick1UserAction() {
                onClickAvatar()
            }

            // Picks one destination, checking in this order. Types 18, 16 and 20 open the attached
            // book through gotoArticleBook, or the content detail when there is no belongBookId.
            // Chapter-info reviews that have likes open the first liker's profile. Reviews
            // accepted by emptyVidButExitsBookInfo open the book detail, and all others open the
            // author. Example: a type 20 review with no belongBookId goes to onClickContent.
            override fun onClickAvatar() {
                mReview?.let {
                    if (it.type == 18 || it.type == 16 || it.type == 20) {
                        // article reviews open their book when one is attached
                        if (it.belongBookId.isNullOrEmpty()) {
                            onClickContent(it)
                        } else {
                            mActionListener.get().gotoArticleBook(mReview)
                        }
                    } else if (ReviewUIHelper.isChapterInfoReview(it as Review) && !it.likes.isEmpty()) {
                        mActionListener.get().goProfile(it.likes.first(), ProfileFragment.From.TIMELINE)
                    } else if (ReviewUIHelper.emptyVidButExitsBookInfo(it)) {
                        mActionListener.get().goBookDetail(mReview)
                    } else {
                        mActionListener.get().goProfile(it.author, ProfileFragment.From.TIMELINE)
                    }
                }
            }

            override fun onClickAllComment() {
                mReview?.let {
                    mActionListener.get().goReviewDetail(it, true, null, null);
                }
            }

            override fun notifyPressStateChange(pressed: Boolean, areaView: IReviewItemViewArea) {

            }

            override fun onReviewItemClick() {

            }
        }
        // Every area view gets the same listener, and the like and all-comments views use their
        // own setter names. The comics view takes a lambda that forwards to onClickComicThumb.
        mContentView.setAreaListener(eventListener)
        mMpContentView.setAreaListener(eventListener)
        mLectureView.setAreaListener(eventListener)
        mBookInfoView.setAreaListener(eventListener)
        mItemQuoteView.setAreaListener(eventListener)
        mReviewItemOperatorView.setAreaListener(eventListener)
        mReviewItemDebugView?.setAreaListener(eventListener)
        mReviewItemLikeView.setListener(eventListener)
        mItemAllCommentView.setAllCommentListener(eventListener)
        mReviewItemComicsView.onClickItemContainer = {
            eventListener.onClickComicThumb(it)
        }
    }

    /**
     * Runs on each bind of the row. It chooses the content view by type, then at most one of
     * lecture, comics or audio, then book info or quote, then the operator and like bars, the
     * comments and the all-comments footer. Finally it sets the operator bar's margin. Each part
     * is either shown with new data or set GONE, except the debug view, which only receives new
     * data.
     */
    override fun doRender(lineData: LightLineData, imageFetcher: ImageFetcher, position: Int) {
        mReview = lineData.reviewAndTips.reviewWithExtra
        mPosition = position
        // After this when, exactly one of the two content views is visible.
        val reviewWithExtra = mReview!!
        // these review types are shown with the MP content view
        when (reviewWithExtra.type) {
            9,
            20,
            23,
            16,
            17,
            18 -> {
                mMpContentView.visibility = VISIBLE
                mMpContentView.displayData(reviewWithExtra)
                mContentView.visibility = GONE
            }
            else -> {
                mMpContentView.visibility = GONE
                mContentView.visibility = VISIBLE
                mContentView.displayData(reviewWithExtra)
            }
        }
        // The three optional areas are reset first, and the chain below turns on at most one of
        // them.
        mLectureView.visibility = GONE
        mReviewItemComicsView.visibility = GONE
        mAudioContentAreaView.visibility = GONE
        val isShowInfo: Boolean
        val needShowComics: Boolean
        val review = reviewWithExtra as Review
        // Comics need a review with a comic book, a type other than 4, and either no referenced
        // review or a referenced review of type 19.
        needShowComics =
                ReviewListItemViewHelper.hasBook(review) && BookHelper.isComicBook(reviewWithExtra.book) && reviewWithExtra.type != 4
                        && (!ReviewListItemViewHelper.hasRefReview(review) || mReview?.refReview?.type == 19)
        // The first match wins: lecture, then comics, then audio. isShowInfo is false only for
        // lecture and comics, which hides book info and the quote below; an audio review still
        // shows them.
        if (AudioUIHelper.isDirectGoLectureList(review)) {
            mLectureView.visibility = VISIBLE
            mLectureView.displayData(reviewWithExtra)
            isShowInfo = false
        } else if (needShowComics) {
            mReviewItemComicsView.visibility = VISIBLE
            OsslogCollect.logReport(OsslogDefine.Comic.ComicIdea_Show)
            mReviewItemComicsView.displayData(reviewWithExtra)
            // The comics top padding is adjusted only when the normal content view is the visible
            // one.
            if (mContentView.visibility == VISIBLE) {
                mReviewItemComicsView.setPaddingTopWhenTopHasContent(mContentView.contentIsShow)
            }
            isShowInfo = false
        } else if (ReviewUIHelper.isAudioReview(review)) {
            mAudioContentAreaView.visibility = VISIBLE
            mAudioContentAreaView.displayData(review)
            isShowInfo = true
        } else {
            isShowInfo = true
        }
        // MP articles without a book get a placeholder book built from the MP info
        if (reviewWithExtra.type == 16 || reviewWithExtra.type == 18) {
            val mpInfo = reviewWithExtra.mpInfo
            if (reviewWithExtra.book == null && mpInfo != null) {
                val book = Book()
                book.bookId = reviewWithExtra.belongBookId
                book.type = 3
                book.title = mpInfo.mpName
                book.author = context.getString(R.string.mp_name)
                reviewWithExtra.book = book
            }
        }
        // Book info needs isShowInfo, a book, no referenced review and a type other than 9 or 17.
        // The quote view needs a referenced review, so the two are never visible together.
        if (isShowInfo && ReviewListItemViewHelper.hasBook(review)
                && !ReviewListItemViewHelper.hasRefReview(review)
                && reviewWithExtra.type != 9
                && reviewWithExtra.type != 17) {
            mBookInfoView.visibility = VISIBLE
            mBookInfoView.displayData(reviewWithExtra)
        } else {
            mBookInfoView.visibility = GONE
        }
        if (isShowInfo && ReviewListItemViewHelper.hasRefReview(review)) {
            mItemQuoteView.visibility = VISIBLE
            mItemQuoteView.displayData(reviewWithExtra)
        } else {
            mItemQuoteView.visibility = GONE
        }
        // Chapter-info reviews hide both the operator and like bars. Other reviews show the
        // operator bar, and show likes only when likesCount is above zero.
        if (ReviewUIHelper.isChapterInfoReview(review)) {
            mReviewItemOperatorView.visibility = GONE
            mReviewItemLikeView.visibility = GONE
            r.y(this, cd.E(context, 16))
        } else {
            mReviewItemOperatorView.visibility = VISIBLE
            mReviewItemOperatorView.displayData(reviewWithExtra)
            r.y(this, 0)
            if (reviewWithExtra.likesCount > 0) {
                mReviewItemLikeView.visibility = VISIBLE
                mReviewItemLikeView.displayData(review)
            } else {
                mReviewItemLikeView.visibility = GONE
            }
        }
        mReviewItemDebugView?.displayData(reviewWithExtra)
        // Comments are rebuilt on every render, even when the count is zero, so rows left from the
        // previous review go back to the pool.
        handleComment(review)

        if (ReviewListItemViewHelper.isShowAllComments(review)) {
            mItemAllCommentView.visibility = VISIBLE
            mItemAllCommentView.displayData(review)
        } else {
            mItemAllCommentView.visibility = GONE
        }
        // Runs after the like and all-comments visibility is settled. The bar gets zero bottom
        // margin when either of them is shown below it, and mOperatorViewBottomMarginIfNeed
        // otherwise. A GONE bar keeps its old margin.
        if (mReviewItemOperatorView.visibility == VISIBLE) {
            val lp = mReviewItemOperatorView.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = if (mReviewItemLikeView.visibility == VISIBLE || mItemAllCommentView.visibility == VISIBLE) {
                0
            } else {
                mOperatorViewBottomMarginIfNeed
            }
        }
    }

    /**
     * Empties the layout through detach, then adds one row per comment, each bound to the review,
     * its index and the shared listener. Example: a commentSize of 3 adds rows for indexes 0, 1
     * and 2 in that order.
     */
    fun handleComment(review: Review) {
        detach()
        val commentCount = ReviewListItemViewHelper.commentSize(review)
        if (commentCount > 0) {
            mCommentsLayout.visibility = VISIBLE
            for (i in 0 until commentCount) {
                val commentView = acquire()
                commentView.displayData(review, i)
                commentView.setListener(commentAreaListener)
                mCommentsLayout.addView(commentView)
            }
        } else {
            mCommentsLayout.visibility = GONE
        }
    }


    /**
     * Takes a view from the pool when the pool exists and is not empty; otherwise it builds one
     * with the same background and clickable settings as the other parts. Pooled views keep those
     * settings, because detach does not change them.
     */
    private fun acquire(): ReviewItemCommentView {
        var result: ReviewItemCommentView? = mCachePool?.acquire()
        if (result == null) {
            result = ReviewItemCommentView(context)
            result.background = null
            result.isClickable = false
        }

        return result
    }

    /**
     * Walks from the last child down to index 0 so that removing a child does not shift the ones
     * still to visit. The cast relies on handleComment adding only comment rows. SimplePool holds
     * at most 12 views: release returns false when the pool is full, so extra views are dropped,
     * and it throws if the view is already pooled, which the catch absorbs.
     */
    fun detach() {
        for (idx in mCommentsLayout.childCount - 1 downTo 0) {
            val commentView = mCommentsLayout.getChildAt(idx) as ReviewItemCommentView
            mCommentsLayout.removeView(commentView)
            // detach掉所有老的view,避免再滚动到的时候creat
            if (mCachePool == null) {
                mCachePool = Pools.SimplePool(12)
            }
            try {
                mCachePool?.release(commentView)
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Bundles every area-listener interface the sub-views expect, so initEvent can pass a single
     * object to all of them.
     */
    internal interface EventListener : ReviewItemOperatorView.OperatorAreaListener,
            ReviewItemQuoteView.QuoteAreaListener,
            ReviewItemBookInfoView.BookInfoAreaListener,
            ReviewItemBaseContentView.ReviewContentAreaListener,
            ReviewItemAllCommentView.AllCommentListener,
            ReviewItemLectureView.LectureAreaListener,
            ReviewItemLikeView.ReviewLikeAreaListener,
            ReviewItemFmView.FmAreaListener,
            ReviewItemDebugView.DebugAreaListener


    /**
     * Host-side callbacks. Every method has an empty default body, so a host overrides only the
     * ones it needs and any other click does nothing. Position arguments are the adapter position
     * from the last doRender.
     */
    interface ActionListener {

        fun gotoComicReader(review: ReviewWithExtra) {}

        fun reRender(position: Int) {}

        fun onClickFm(extra: ReviewWithExtra?) {}
        fun onClickLectureCover(review: ReviewWithExtra, bookCoverView: ReviewItemBookCoverAudioPlayView) {}
        fun gotoArticleBook(extra: ReviewWithExtra?) {}
        fun goProfile(userVid: Int) {}
        fun goTopic(topic: String) {}
        fun goRefReviewDetail(oriReview: ReviewWithExtra, review: ReviewWithExtra) {}
        fun onClickDelete(position: Int) {}
        fun goLecture(review: ReviewWithExtra) {}
        fun goChapter(extra: ReviewWithExtra?) {}
        fun goBookDetail(extra: ReviewWithExtra?) {}
        fun onCommentLongClick(review: Review, position: Int, commentIndex: Int) {}
        fun onCommentClick(itemCommentView: ReviewItemCommentView, review: ReviewWithExtra, position: Int, commentIndex: Int) {}
        fun onClickCommentBtn(view: View, position: Int) {}
        fun onClickPraiseBtn(position: Int) {}
        fun onClickShareBtn(position: Int) {}
        fun goProfile(user: User, from: ProfileFragment.From) {}
        /**
         * This view passes true for isNeedToAllComments from the likes and all-comments handlers
         * and false from content and check clicks, and always passes null for the last two
         * arguments.
         */
        fun goReviewDetail(review: ReviewWithExtra, isNeedToAllComments: Boolean, referInteractiveTagName: String?, mpReadFrom: MpReadFrom?) {}
    }
}
