/*
 * Shows a like icon with the like count to its left, and reports taps to a listener. setData only
 * stores the comment id, count and liked flag; renderLike must be called afterwards to apply them.
 * Clickability is recomputed on each render. It is turned off for comments the review or inventory
 * services report as offline. It is turned back on once when a later setData moves from an offline
 * id to a non-offline one.
 */
package com.tencent.calvaza.review.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.bookinventoryservice.model.BookInventoryService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.action.ReviewCommentLikeAction
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.wrapContent

/**
 * 评论点赞按钮和点赞数展示view
 * 如果commentID 表示是本地评论，则不响应点击事件
 *
 * 在setData时， 赋值this.mCommentId
 */
class ReviewCommentLikeView(context: Context, val shortVideoMode: Boolean = false) : _QMUIConstraintLayout(context) {
    /**
     * Last values from setData. checkSameData compares against them so callers can skip a
     * redundant update.
     */
    private var mCommentId: String = ""
    private var mLikesCount: Int = 0
    private var mIsLike: Boolean = false

    private val mLikeImage: ImageView
    private val mLikesCountTextView: WRTextView

    /**
     * Set by setData when the id changes from offline to non-offline. renderLike reads it once and
     * then clears it.
     */
    private var mLoaclToReal = false

    var listener : ActionListener? = null

    /**
     * Adds the like callback to whatever ReviewCommentLikeAction requires; it receives the current
     * comment id.
     */
    interface ActionListener : ReviewCommentLikeAction {
        fun commentLike(commentId: String, view: View?)
    }

   init {
        mLikeImage = imageView {
            id = QMUIViewHelper.generateViewId()
            setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context,R.drawable.icon_comment_area_like))
        }.lparams(wrapContent, wrapContent) {
            topToTop = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
        }

        mLikesCountTextView = ankoView(::WRTextView, 0) {
            typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf")
            setTextSize(12f)
            gravity = Gravity.CENTER_HORIZONTAL
        }.lparams(wrapContent, wrapContent) {
            rightMargin = resources.getDimensionPixelSize(R.dimen.review_detail_comment_like_count_margin_right)
            topToTop = mLikeImage.id
            bottomToBottom = mLikeImage.id
            rightToLeft = mLikeImage.id
        }

        // Sends the id held at click time, which is the latest setData value even before
        // renderLike runs.
        setOnClickListener {
            listener?.commentLike(mCommentId, it)
        }

        setChangeAlphaWhenPress(true)
        setClickable(true)
   }

    /**
     * True if either service reports the id as an offline comment.
     */
    private fun isLocalComment(commentId: String): Boolean {
        return (WRKotlinService.of(SingleReviewService::class.java).isOfflineComment(commentId)
                || WRKotlinService.of(BookInventoryService::class.java).isOfflineComment(commentId))
    }

    fun checkSameData(commentId: String, likesCount: Int, isLike: Boolean) : Boolean =
        commentId == mCommentId && likesCount == mLikesCount && isLike == mIsLike

    fun renderLike() {
        mLikesCountTextView.setText(mLikesCount.toString())
        // A zero or negative count hides the number but keeps its space in the layout.
        if (mLikesCount <= 0) {
            mLikesCountTextView.visibility = View.INVISIBLE
        } else {
            mLikesCountTextView.visibility = View.VISIBLE
        }
        mLikeImage.setSelected(mIsLike)

        // The liked state uses the selected icon tinted in the praise colour. The unliked state
        // uses the plain icon, light in shortVideoMode and grey otherwise.
        if (mIsLike) {
            val color = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.red_praise)
            mLikesCountTextView.setTextColor(color)
            mLikeImage.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context,R.drawable.icon_comment_area_like_selected))
            QMUIViewHelper.setImageViewTintColor(mLikeImage, color)
        } else {
            val color = ContextCompat.getColor(context, if (shortVideoMode) com.tencent.calvaza.qr.R.color.config_color_40_white else com.tencent.calvaza.qr.R.color.config_color_gray_6)
            mLikesCountTextView.setTextColor(color)
            mLikeImage.setImageDrawable(QMUIDrawableHelper.getVectorDrawable(context,R.drawable.icon_comment_area_like))
            QMUIViewHelper.setImageViewTintColor(mLikeImage, color)
        }

        // 本地评论不可点击；从本地评论转为正式评论时恢复可点击
        setClickable(isClickable && !isLocalComment(mCommentId) || mLoaclToReal)
        mLoaclToReal = false
    }

    fun setData(commentId: String, likesCount: Int, isLike: Boolean) {
        // Must run before mCommentId is overwritten, because it compares the previous id with the
        // new one.
        mLoaclToReal = isLocalComment(mCommentId) && !isLocalComment(commentId)
        mCommentId = commentId
        mLikesCount = likesCount
        mIsLike = isLike
    }
}
