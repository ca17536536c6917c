/*
 * Renders one reply in the comment list under a review as a rounded container that wraps a single
 * ReviewCommentItemView. displayData looks up the comment for a position and rebinds click routing
 * to the listener on every call. Only when the comment or its position flags changed does it
 * recompute the container's top and bottom padding and corners, so that consecutive rows join into
 * one block. Cached last-shown values gate that refresh, and clicks reach a handler only after
 * setListener is called.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.view.reviewitem.ReviewItemInfo
import com.tencent.calvaza.home.view.reviewitem.ReviewListItemViewHelper
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.view.ReviewCommentItemView
import org.jetbrains.anko.dip

/**
 * 回复转发下面的评论列表
 *
 */
class ReviewItemCommentView(context: Context) : ReviewItemAreaFrameLayout(context) {

    /**
     * 评论区顶部或底部额外的 padding
     */
    private val mAddExtraPadding = this.context.dip(8)
    // 背景的 radius
    private val backgroundRadius = resources.getDimensionPixelOffset(R.dimen.review_time_line_common_radius)
    private val viewPaddingLeft = resources.getDimensionPixelOffset(R.dimen.review_time_line_common_left_margin)
    private val viewPaddingRight = resources.getDimensionPixelOffset(R.dimen.review_list_item_padding_horizontal)

    /**
     * Receives the click callbacks wired in displayData; while it is null, the safe calls drop
     * every click.
     */
    private var mListener: CommentAreaListener? = null

    val commentContainer: QMUILinearLayout
    val commentView: ReviewCommentItemView

    init {
        setBackgroundResource(R.drawable.s_review_list_item_bg)
        setPadding(viewPaddingLeft, 0, viewPaddingRight, 0)

        commentContainer = QMUILinearLayout(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.review_quote_comment_background))
        }
        commentView = ReviewCommentItemView(context).apply {
            setBackgroundResource(R.drawable.s_review_list_item_comment_bg)
        }
        commentContainer.run {
            addView(commentView,
                    LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

            this@ReviewItemCommentView.addView(this, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }


    private fun setAddTopExtraPadding(addTopExtraPadding: Boolean) {
        mAddTopExtraPadding = addTopExtraPadding
        QMUIViewHelper.setPaddingTop(commentContainer, if (addTopExtraPadding) mAddExtraPadding else 0)
    }

    private var mAddTopExtraPadding = false

    private fun setAddBottomExtraPadding(addBottomExtraPadding: Boolean) {
        mAddBottomExtraPadding = addBottomExtraPadding
        QMUIViewHelper.setPaddingBottom(commentContainer, if (addBottomExtraPadding) mAddExtraPadding else 0)
    }

    private var mAddBottomExtraPadding = false

    /**
     * Both radius setters call setRadius, so the later call wins. Its second argument depends on
     * the other flag, so displayData sets the top radius first, and this bottom call reads the
     * freshly stored top flag and decides the final corners.
     */
    private fun setAddBottomExtraRadius(addBottomExtraRadius: Boolean) {
        mAddBottomExtraRadius = addBottomExtraRadius
        commentContainer.setRadius(if (addBottomExtraRadius) backgroundRadius else 0,
                if (!mAddTopExtraRadius) 1 else 0)
    }

    private var mAddBottomExtraRadius = false

    private fun setAddTopExtraRadius(addTopExtraRadius: Boolean) {
        mAddTopExtraRadius = addTopExtraRadius
        commentContainer.setRadius(if (addTopExtraRadius) backgroundRadius else 0,
                if (!mAddBottomExtraRadius) 3 else 0)
    }

    private var mAddTopExtraRadius = false

    /**
     * Values from the last full refresh. displayData compares against them to skip the relayout
     * and setData when a row is rebound with the same comment and flags.
     */
    private var lastCommentId = 0
    private var lastIsLastComment = false
    private var lastHasAllCommentItem = false

    /**
     * Uses itemInfo.offset as the comment position.
     */
    fun displayData(review: Review, itemInfo: ReviewItemInfo) {
        displayData(review, itemInfo.offset)
    }

    fun setListener(listener: CommentAreaListener?) {
        mCommonAreaListener = listener
        mListener = listener
    }

    fun displayData(review: Review, commentPos: Int) {
        // If no comment is found for the position, the call ends without touching the view or its
        // listener.
        val friendCommentInfo = ReviewListItemViewHelper.getFriendComment(review, commentPos)
                ?: return

        val comment = friendCommentInfo.comment
        // With three comments, only commentPos 2 counts as last.
        val isLastComment = commentPos == ReviewListItemViewHelper.commentSize(review) - 1
        val hasAllCommentItem = ReviewListItemViewHelper.isShowAllComments(review)

        // Rebound on every call so clicks report the realPostion of the current comment, not a
        // previously shown one. Indices 0 and 1 are passed on as the author click type.
        commentView.setOnItemClickListener { _, index ->
            when (index) {
                0 -> {
                    mListener?.onClickAuthor(friendCommentInfo.realPostion, 0)
                }
                1 -> {
                    mListener?.onClickAuthor(friendCommentInfo.realPostion, 1)
                }
                -1 -> {
                    mListener?.onClickComment(this, friendCommentInfo.realPostion)
                }
                -2 -> {
                    mListener?.onLongClickComment(friendCommentInfo.realPostion)
                }
            }
        }

        if (comment != null) {
            // Position 0 always refreshes, because its top corners depend on review.likesCount,
            // which the cached values do not track.
            if (comment.id != lastCommentId
                    || commentPos == 0
                    || isLastComment != lastIsLastComment
                    || hasAllCommentItem != lastHasAllCommentItem) {

                lastCommentId = comment.id
                lastIsLastComment = isLastComment
                lastHasAllCommentItem = hasAllCommentItem

                if (commentPos == 0) {
                    setAddTopExtraPadding(true)
                    // 当没有书评点赞人时显示上圆角
                    setAddTopExtraRadius(review.likesCount <= 0)
                } else {
                    setAddTopExtraPadding(false)
                    setAddTopExtraRadius(false)
                }

                // Only the last comment gets the closing padding and radius, and only when
                // isShowAllComments is false; otherwise the outer bottom padding is cleared too.
                // Example: a sole comment on a review with zero likes and isShowAllComments false
                // gets top and bottom padding and ends with setRadius(backgroundRadius, 0).
                if (isLastComment && !hasAllCommentItem) {
                    setAddBottomExtraPadding(true)
                    setAddBottomExtraRadius(true)
                    QMUIViewHelper.setPaddingBottom(this, resources.getDimensionPixelSize(R.dimen.review_list_item_padding_bottom))
                } else {
                    setAddBottomExtraPadding(false)
                    setAddBottomExtraRadius(false)
                    QMUIViewHelper.setPaddingBottom(this, 0)
                }
                commentView.setData(comment)
            }
        }
    }

    /**
     * onClickAuthor receives 0 or 1 from the item's click index, and onClickComment also receives
     * this view.
     */
    interface CommentAreaListener : ReviewItemAreaListener {

        fun onClickComment(v: ReviewItemCommentView, commentPos: Int)

        fun onLongClickComment(commentPos: Int)

        fun onClickAuthor(commentPos: Int, type: Int)
    }
}
