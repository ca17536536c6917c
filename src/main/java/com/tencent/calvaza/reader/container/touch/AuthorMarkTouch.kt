/*
 * Draws a KOL author's round avatar near the right edge of a reader page, with a speech bubble to
 * its left showing the first review's text, and opens a review popup when either is tapped.
 * refreshData loads the page's kolReviewInPage list, which sets the author, starts loading the
 * avatar and moves the state to MARK_SHOW. draw then lays out mAvatarRect and mAuthorSayRect, and
 * onLogicTouchEvent hit-tests against those same rectangles, so touches depend on the last frame
 * drawn. Like and comment results coming back from the popup are written into the popup's list.
 */
package com.tencent.calvaza.reader.container.touch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.NinePatch
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View

import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.book.watcher.ReaderWatcher
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.pagecontainer.PageContainer
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.view.ReaderActionFrame
import com.tencent.calvaza.reader.container.view.ReaderAuthorMarkPopup
import com.tencent.calvaza.reader.container.view.ReviewDetailPopup
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.action.ReviewCommentAction
import com.tencent.calvaza.review.action.ReviewLikeAction
import com.tencent.calvaza.review.model.AddReviewBuilder
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.imgloader.BitmapTarget
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.imgloader.glide.WRGlideRequest
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import moai.core.watcher.Watchers

import rx.Subscription

class AuthorMarkTouch(var context: Context, var pageView: PageView) : TouchInterface, ReviewLikeAction, ReviewCommentAction {

    var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Serves as both the requested avatar size and the diameter of the circular clip in realDraw,
     * so the loaded bitmap fills the circle exactly.
     */
    val avatarSize = e_2.a(this.context,32)
    val options = BitmapFactory.Options()
    private var mUser: User? = null
    private var mBitmap: Bitmap? = null
    private val mAvatarRect = RectF()
    private val mAuthorSayRect = RectF()
    /**
     * The review text is ellipsized to this width before padding is added, so a full bubble is
     * this width plus the 10 and 14 paddings from realDraw.
     */
    private val mMaxBubbleWidth = e_2.a(this.context,170).toFloat()
    val mBubbleHeight = e_2.a(this.context,32)
    val mBubbleRightMargin = 0
    /**
     * The bubble nine-patch is drawn this far outside mAuthorSayRect on every side, leaving room
     * for its shadow; text and hit tests still use the inner rect.
     */
    val mBubbleShadowPadding = e_2.a(this.context,20)
    /**
     * Nothing is drawn until setMUser receives a non-null author and promotes this state to
     * MARK_SHOW.
     */
    private var mState = STATE.MARK_HIDE_AND_POPUP_HIDE

    enum class STATE {
        /*状态1，mark 隐藏，popup 隐藏*/
        MARK_HIDE_AND_POPUP_HIDE,
        /*状态2，mark 隐藏，popup 展示*/
        MARK_HIDE_AND_POPUP_SHOW,
        /*状态3，mark 展示，popup  隐藏*/
        MARK_SHOW
    }

    /**
     * The first entry supplies the shown author and bubble text; a change in list size arms the
     * avatar pulse in draw.
     */
    private var mCurrentReviewKolDataList: List<ReviewWithExtra>? = null
    /**
     * initEvent runs in init and touches this popup, so this declaration has to stay above the
     * init block.
     */
    internal val mReaderAuthorMarkPopup: ReaderAuthorMarkPopup by lazy { ReaderAuthorMarkPopup(context) }
    var readerActionHandler: PageViewActionDelegate? = null
    var isShowOnce = false
    private var clickAuthorAvatarToProfile = false
    private val ANIMATION_DURATION = 300
    /**
     * Left at 0, curTime minus this is far beyond ANIMATION_DURATION, so no pulse runs until draw
     * sets it.
     */
    private var mReviewRectAnimateStartTime = 0L
    private var mAuthorReviewCountChange = false
    private val ANIMATION_DELAY_RUN = 320L
    /**
     * Set from outside; draw clears it when it starts the pulse, so one write gives at most one
     * pulse.
     */
    var directWriteReviewHappen = false

    init {
        initEvent()
    }

    /**
     * Shifts the mark left when the page has a bookmark. With d and d2 coming out as 24 and 36 and
     * an interval of 0: the target is 36 and screenPosition is 84. A parent top of 50 adds (84 -
     * 50) / 2 = 17, a top of 90 adds 0, and a top of 30 (not above 36) adds the full 24.
     */
    private fun onChangeWhenTagPull(currentPageInterval: Float, offset: Float): Float {
        val parent = pageView.parent
        val d = e_2.a(this.context,24)
        val d2 = e_2.a(this.context,36)
        val targetPositionY = d2 - currentPageInterval
        val screenPosition = targetPositionY + 2 * d
        var result: Float = offset
        if (parent is PageContainer) {
            val pageBookmark = parent.isCurrentPageBookmark()
            val page = pageView.page
            // 如果当前page有书签，调整位置
            if (page != null && page.isBookmark) {
                // While the container is still pulled below the target, the extra shift shrinks
                // toward 0 as it moves further down.
                val bookmarkOffset = if (parent.top > targetPositionY) { // 从上到下拉动
                    val first: Float = screenPosition - parent.top
                    if (first / 2 > 0) first / 2 else 0f
                } else {
                    d.toFloat()
                }
                result = offset + bookmarkOffset
            }
        }
        return result
    }

    /**
     * Lays out the bubble against mAvatarRect, which draw must fill first. It then draws the
     * clipped avatar, the themed nine-patch bubble, and finally the text on top.
     */
    private fun realDraw(canvas: Canvas, bitmap: Bitmap?, currentPageInterval: Float, offset: Float, theme: Int) {
        paint.reset()
        paint.isAntiAlias = true

        val textColor = androidx.core.content.a.a(context,
                when (theme) {
                    R.xml.reader_black -> com.tencent.calvaza.ui.R.color.config_color_reader_black_15
                    R.xml.reader_yellow -> com.tencent.calvaza.ui.R.color.config_color_reader_yellow_15
                    R.xml.reader_green -> com.tencent.calvaza.ui.R.color.config_color_reader_green_15
                    else -> com.tencent.calvaza.ui.R.color.config_color_reader_white_15
                })

        paint.color = textColor
        paint.textSize = e_2.a(this.context,13).toFloat()
        val str = TextUtils.ellipsize(mCurrentReviewKolDataList?.getOrNull(0)?.htmlContent, TextPaint(paint), mMaxBubbleWidth, TextUtils.TruncateAt.END).toString()
        // The bubble width is the measured ellipsized text plus 10 on the left and 14 on the
        // right. The text is drawn starting at that 10 offset.
        val bubbleWidth = paint.measureText(str) + e_2.a(this.context,10) + e_2.a(this.context,14)
        mAuthorSayRect.left = mAvatarRect.left - bubbleWidth
        mAuthorSayRect.top = currentPageInterval
        mAuthorSayRect.right = mAvatarRect.left
        mAuthorSayRect.bottom = currentPageInterval + mBubbleHeight

        canvas.save()
        val path = Path()
        // The clip circle is centred on the same point as mAvatarRect, since mBubbleRightMargin is
        // 0, so only a round part of the avatar shows.
        path.addCircle(canvas.width - offset - avatarSize / 2, currentPageInterval + avatarSize / 2, (avatarSize / 2).toFloat(), Path.Direction.CCW)
        canvas.clipPath(path)
        paint.alpha = if (theme == R.xml.reader_black) 127 else 255
        // mBitmap is non-null here because draw returns before reaching realDraw when it is null.
        canvas.drawBitmap(mBitmap!!, mAvatarRect.left + mBubbleRightMargin, mAvatarRect.top + mBubbleRightMargin, paint)
        canvas.restore()

        val patchBitmapId = when (theme) {
            R.xml.reader_black -> R.drawable.bubble_author_left_black
            R.xml.reader_yellow -> R.drawable.bubble_author_left_yellow
            R.xml.reader_green -> R.drawable.bubble_author_left_green
            else -> R.drawable.bubble_author_left
        }
        @Suppress("DEPRECATION")
        val ninePath = BitmapFactory.decodeResource(context.resources, patchBitmapId)
        val np = NinePatch(ninePath, ninePath.ninePatchChunk, null)
        np.draw(canvas, Rect(mAuthorSayRect.left.toInt() - mBubbleShadowPadding, mAuthorSayRect.top.toInt() - mBubbleShadowPadding, mAuthorSayRect.right.toInt() + mBubbleShadowPadding, mAuthorSayRect.bottom.toInt() + mBubbleShadowPadding))

        paint.alpha = 255
        // Places the baseline 10 above the bubble bottom, lifted further by the gap between the
        // font's bottom and descent.
        canvas.drawText(str, mAuthorSayRect.left + e_2.a(this.context,10), mAuthorSayRect.bottom - e_2.a(this.context,10) - (paint.fontMetricsInt.bottom - paint.fontMetricsInt.descent), paint)
    }

    private fun setMCurrentReviewKolDataList(currentReviewKolDataList: List<ReviewWithExtra>?) {
        // Null and empty lists count as different sizes here (null versus 0), so the first load of
        // an empty list also sets the flag.
        if (mCurrentReviewKolDataList?.size != currentReviewKolDataList?.size) {
            mAuthorReviewCountChange = true
        }
        mCurrentReviewKolDataList = currentReviewKolDataList
        setMUser(if (currentReviewKolDataList.isNullOrEmpty()) {
            null
        } else {
            currentReviewKolDataList?.get(0)?.author
        })

        mReaderAuthorMarkPopup.setReviewList(mCurrentReviewKolDataList)
    }

    /**
     * Redraws only on a real change, so repeating the current state costs nothing.
     */
    fun setMState(state: STATE) {
        if (mState != state) {
            mState = state
            pageView.invalidate()
        }
    }

    private fun setMUser(user: User?) {
        // A user only moves the state from fully hidden to MARK_SHOW. A null user leaves the state
        // as it is, and drawing is then stopped by the empty-list check in draw.
        if (user != null && mState == STATE.MARK_HIDE_AND_POPUP_HIDE) {
            setMState(STATE.MARK_SHOW)
        }

        // The avatar is reloaded only when the author changes. Until the new bitmap arrives, the
        // previous mBitmap is still drawn.
        if (mUser != user) {
            mUser = user
            val builder: WRGlideRequest<Bitmap> = WRImgLoader.getInstance().getAvatar(context, user)
            builder.setSize(avatarSize, avatarSize).into(object: BitmapTarget() {
                override fun renderBitmap(bitmap: Bitmap) {
                    mBitmap = bitmap
                    pageView.invalidate()
                }

                // The mark is drawn from mBitmap alone: there is no view to put a placeholder in.
                override fun renderPlaceHolder(holder: Drawable?) {}
            })
        }
    }

    override fun afterCommentReview(sourceReview: Review, newComment: Comment, success: Boolean) {
        super<ReviewCommentAction>.afterCommentReview(sourceReview, newComment, success)
        Toasts.s("发表成功")
        mReaderAuthorMarkPopup.updateReviewList(sourceReview as ReviewWithExtra)
    }


    override fun afterLikeReview(review: Review, likeOrNot: Boolean, view: View?) {
        super<ReviewLikeAction>.afterLikeReview(review, likeOrNot, view)
        if (review is ReviewWithExtra) {
            mReaderAuthorMarkPopup.updateReviewList(review)
        }
    }

    override fun cancel() {
        mReaderAuthorMarkPopup.dismiss()
        setMState(STATE.MARK_SHOW)
    }

    override fun comment(review: Review?, reviewPosting: Comment?, content: String?, needShare2Feed: Boolean, isPosting: Boolean) {
        super<ReviewCommentAction>.comment(review, reviewPosting, content, needShare2Feed, isPosting)
    }

    override fun doComment(sourceReview: Review, posting: Comment, contentView: View?, needShare2Feed: Boolean): Subscription {
        return super<ReviewCommentAction>.doComment(sourceReview, posting, contentView, needShare2Feed)
    }

    override fun doLike(review: Review, view: View?): Subscription {
        return super<ReviewLikeAction>.doLike(review, view)
    }

    /**
     * Draws nothing until the avatar bitmap has loaded, the state is MARK_SHOW and the list is
     * non-empty. Each call resets clickAuthorAvatarToProfile, so interceptTouch then follows the
     * popup state alone.
     */
    fun draw(canvas: Canvas, @Suppress("UNUSED_PARAMETER") pageCacheBitmap: Bitmap?, currentPageInterval: Float, offset: Float, theme: Int) {
        clickAuthorAvatarToProfile = false
        if (mBitmap == null)
            return
        if (mState == STATE.MARK_SHOW) {
            if (mCurrentReviewKolDataList.isNullOrEmpty()) {
                return
            }
            if (!isShowOnce) {
                OsslogCollect.logReport(OsslogDefine.ReaderVip.Reader_VipAuthor_ProgressIdea_Show)
                isShowOnce = true
            }
            val adjustedInterval: Float = currentPageInterval
            // Only the horizontal position is adjusted for a bookmark; the vertical position stays
            // at currentPageInterval.
            val adjustedOffset: Float = onChangeWhenTagPull(currentPageInterval, offset)

            mAvatarRect.left = canvas.width - adjustedOffset - avatarSize - mBubbleRightMargin
            mAvatarRect.top = adjustedInterval - mBubbleRightMargin
            mAvatarRect.right = mAvatarRect.left + avatarSize + 2 * mBubbleRightMargin
            mAvatarRect.bottom = mAvatarRect.top + avatarSize + 2 * mBubbleRightMargin

            val curTime = System.currentTimeMillis()

            // A review written directly that also changed the list size starts the pulse. The
            // delayed invalidate makes sure a frame arrives once the 320 ms wait is over.
            if (directWriteReviewHappen && mAuthorReviewCountChange) {
                mReviewRectAnimateStartTime = curTime
                pageView.postInvalidateDelayed(ANIMATION_DELAY_RUN)
                directWriteReviewHappen = false
            }
            mAuthorReviewCountChange = false
            // The pulse runs from 320 to 620 ms after the trigger, and only when the signed-in
            // user is the shown author. The scale is 1 + 0.2 × sin(π·t/300): 1.0 at t=0, 1.2 at
            // t=150 and back to 1.0 at t=300.
            val animationOffsetTime = curTime - mReviewRectAnimateStartTime - ANIMATION_DELAY_RUN
            if (animationOffsetTime in 0..ANIMATION_DURATION && currentUser.userVid == mUser?.userVid) {
                val percent = 1 + Math.sin(Math.PI / ANIMATION_DURATION * animationOffsetTime) * (1.2f - 1)
                val save = canvas.save()
                canvas.scale(percent.toFloat(), percent.toFloat(), mAvatarRect.centerX(), mAvatarRect.centerY())
                realDraw(canvas, pageCacheBitmap, currentPageInterval, adjustedOffset, theme)
                canvas.restoreToCount(save)
                // Redraws right away so the following frames keep advancing the pulse until it
                // leaves the 0..300 window.
                pageView.invalidate()
            } else {
                realDraw(canvas, pageCacheBitmap, currentPageInterval, adjustedOffset, theme)
            }

        }
    }

    override fun getCommentView(): View? {
        return super<ReviewCommentAction>.getCommentView()
    }

    override val currentUser: User
        get() = super<ReviewLikeAction>.currentUser

    override val currentUserVid: String
        get() = super<ReviewLikeAction>.currentUserVid

    /**
     * Returns null for a null list and for an empty one, where getOrNull(-1) finds nothing.
     */
    fun getLast(): ReviewWithExtra? {
        return mCurrentReviewKolDataList?.getOrNull(mCurrentReviewKolDataList!!.lastIndex)
    }

    override fun getLikeView(): View? {
        return super<ReviewLikeAction>.getLikeView()
    }

    fun initEvent() {
        // Dismissing the popup by any route restores fullscreen if the reader was in it, and tells
        // the action handler to hide the author mark.
        mReaderAuthorMarkPopup.setOnDismissListener {
            if (ReaderActionFrame.isFullScreenState) {
                Watchers.of(ReaderWatcher::class.java).fullscreen(true)
            }
            pageView.actionHandler?.hideAuthorMark()
        }

        mReaderAuthorMarkPopup.setCallback(InitEventCallback())
    }

    override fun interceptTouch(event: MotionEvent): Boolean {
        // While the popup is open, every touch on the page is taken by this handler.
        return mState == STATE.MARK_HIDE_AND_POPUP_SHOW || clickAuthorAvatarToProfile
    }

    override fun like(review: Review?, likeOrNot: Boolean, view: View?) {
        super<ReviewLikeAction>.like(review, likeOrNot, view)
    }

    override fun onDoComment(sourceReview: Review, posting: Comment, needShare2Feed: Boolean) {
        super<ReviewCommentAction>.onDoComment(sourceReview, posting, needShare2Feed)

        // Sharing to the feed also posts a quote review. Its original id is the source's
        // originalReviewId, or else its refReviewId, or else it is not set.
        if (needShare2Feed) {
            val builder = AddReviewBuilder()
            builder.setBookId(sourceReview.book.bookId ?: "")
                    .setContent(posting.content)
                    .setRefReviewId(sourceReview.reviewId)
            when {
                !sourceReview.originalReviewId.isNullOrBlank() -> {
                    builder.setOriginalReviewId(sourceReview.originalReviewId)
                }
                !sourceReview.refReviewId.isNullOrBlank() -> {
                    builder.setOriginalReviewId(sourceReview.refReviewId)
                }
            }
            WRKotlinService.of(SingleReviewService::class.java).addQuoteReview(builder, "")
        }
    }

    /**
     * Only ACTION_UP in MARK_SHOW with reviews present is handled. Both rectangles are widened by
     * 20 horizontally and 12 vertically, and the bubble is checked before the avatar.
     */
    override fun onLogicTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                if (mState == STATE.MARK_SHOW) {
                    if (!mCurrentReviewKolDataList.isNullOrEmpty()) {
                        // Truncates the touch point to whole pixels before comparing it with the
                        // rectangles.
                        val x = event.x.toInt().toFloat()
                        val y = event.y.toInt().toFloat()
                        val top = UIUtil.dpToPx(12)
                        val left = UIUtil.dpToPx(20)


                        // 气泡区域点击区域
                        if (x >= mAuthorSayRect.left - left && x <= mAuthorSayRect.right + left && y >= mAuthorSayRect.top - top && y <= mAuthorSayRect.bottom + top) {
                            OsslogCollect.logReport(OsslogDefine.ReaderVip.Reader_VipAuthor_OpenProgressIdeaFloat)
                            showPopup()
                            setMState(STATE.MARK_HIDE_AND_POPUP_SHOW)
                            return true
                        }

                        // 头像区域点击区域 方向兼容lr
                        if (x >= mAvatarRect.left - left && x <= mAvatarRect.right + left && y >= mAvatarRect.top - top && y <= mAvatarRect.bottom + top) {

                            // An avatar tap opens the same popup as a bubble tap, but only when an
                            // author is set.
                            if (mUser != null) {

                                showPopup()
                                setMState(STATE.MARK_HIDE_AND_POPUP_SHOW)
                                return true
                            }
                        }

                        return false
                    }
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture closes the popup and brings the mark back.
                cancel()
            }
        }
        return false
    }

    /**
     * Call this after the page changes so that the user, the avatar and the popup list follow the
     * page's KOL reviews.
     */
    fun refreshData() {
        val page = pageView.page
        setMCurrentReviewKolDataList(page.kolReviewInPage)
    }

    fun showPopup() {
        // The popup is shown first and then given the current list, so it also reflects changes
        // made while it was hidden.
        mReaderAuthorMarkPopup.show(pageView)
        mReaderAuthorMarkPopup.setReviewList(mCurrentReviewKolDataList)
        val actionHandler = pageView.actionHandler
        actionHandler?.showAuthorMark()
    }

    /**
     * Sends popup actions to the like and comment defaults or to readerActionHandler. Nothing
     * happens for navigation when readerActionHandler is null.
     */
    private inner class InitEventCallback: ReviewDetailPopup.Callback {
        override fun doComment(review: ReviewWithExtra, content: CharSequence, needShare2Feed: Boolean) {
            comment(review, null, content.toString(), isPosting = needShare2Feed)
        }

        override fun doReplay(sourceReview: ReviewWithExtra, posting: Comment, content: CharSequence) {
            comment(sourceReview, posting, content.toString())
        }

        override fun onClickMore(review: ReviewWithExtra) {
            readerActionHandler?.gotoReviewDetail(review, "fake_scroll_to_comment")
        }

        override fun onClickPraise(review: ReviewWithExtra) {
            like(review)
        }

        override fun onClickReview(review: ReviewWithExtra) {
            readerActionHandler?.gotoReviewDetail(review, null)
        }

        override fun onClickSelfComment(review: ReviewWithExtra, comment: Comment) {
            // The popup is closed during the comment dialog and reopened on each emitted value and
            // on completion. An error leaves it closed.
            mReaderAuthorMarkPopup.dismiss()
            ReviewUIHelper.showCommentDialog(context, review, comment)
                    .subscribe({
                        // 3: 评论已删除
                        if (it != null && it == 3) {
                            Toasts.s("删除成功")
                            review.comments = review.comments.filter { it.commentId != comment.commentId }.toMutableList()
                            mReaderAuthorMarkPopup.updateReviewList(review)
                        }
                        mReaderAuthorMarkPopup.show(pageView)
                        pageView.actionHandler?.showAuthorMark()
                        setMState(STATE.MARK_HIDE_AND_POPUP_SHOW)
                    }, {}, {
                        mReaderAuthorMarkPopup.show(pageView)
                        pageView.actionHandler?.showAuthorMark()
                        setMState(STATE.MARK_HIDE_AND_POPUP_SHOW)
                    })
        }

        override fun onClickUserAvatar(user: User) {
            readerActionHandler?.gotoProfile(user)
        }

        override fun onCloseClick() {
            // dismiss also fires the dismiss listener from initEvent, so the action handler is
            // told to hide the mark as well.
            mReaderAuthorMarkPopup.dismiss()
            setMState(STATE.MARK_SHOW)
        }

    }
}
