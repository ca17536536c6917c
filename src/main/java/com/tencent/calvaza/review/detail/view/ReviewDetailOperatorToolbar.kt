/*
 * Fills the review detail action toolbar, with its repost, praise and comment views inherited from
 * DetailOperatorToolbar, from a review's counts and flags. render runs the repost, praise and
 * comment steps in that order. Praise and comment therefore make the final visibility decision for
 * their own views. Each count is shown only when it is greater than zero.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.weread.qr.R as CR

@StabilityInferred(parameters = 0)
class ReviewDetailOperatorToolbar : DetailOperatorToolbar {
    
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun render(review: ReviewWithExtra?) {
        // With no review, the repost container stays visible without a count, and praise and
        // comment are left as they were.
        if (review == null) {
            repostContainer.visibility = VISIBLE
            repostCountTv.visibility = GONE
            return
        }
        //渲染转发
        renderRepost(review)
        //渲染赞
        renderPraise(review)
        //渲染评论
        renderComment(review)
    }

    /**
     * A zero or negative comment count hides the number.
     */
    fun renderComment(review: ReviewWithExtra) {
        if (review.commentsCount > 0) {
            commentCount.visibility = View.VISIBLE
            commentCount.text = review.commentsCount.toString()
        } else {
            commentCount.visibility = View.GONE
        }
    }


    /**
     * The count is pink when the user liked the review and gray otherwise. The icon's selected
     * state follows isLike even when the count is hidden.
     */
    fun renderPraise(review: ReviewWithExtra) {
        if (review.likesCount > 0) {
            praiseCountTv.visibility = View.VISIBLE
            praiseCountTv.text = review.likesCount.toString()
            val colorRes = if (review.isLike) {
                R.color.config_color_pink
            } else {
                CR.color.config_color_gray_4
            }
            praiseCountTv.setTextColor(ContextCompat.getColor(context, colorRes))
        } else {
            praiseCountTv.visibility = View.GONE
        }
        praiseIcon.isSelected = review.isLike
    }


    fun renderRepost(review: ReviewWithExtra) {
        // A private or friendship review hides repost, praise and comment and clears both icon
        // selections. When called through render, renderPraise and renderComment run afterwards
        // and set their views again.
        if (review.isPrivate || review.friendship) {
            repostContainer.visibility = View.GONE
            repostCountTv.visibility = View.GONE
            repostIcon.isSelected = false
            praiseCountTv.visibility = View.GONE
            praiseIcon.isSelected = false
            commentCount.visibility = View.GONE
            return
        }

        // A sold-out paid review hides repost entirely.
        if (review.payInfo != null && review.payInfo.isSoldout) {
            repostContainer.visibility = GONE
            repostCountTv.visibility = GONE
            repostIcon.isSelected = false
        } else {
            repostContainer.visibility = VISIBLE
            repostIcon.isSelected = review.isReposted
            // The shown count is refCount plus repostCount. For example, 3 + 2 shows "5", light
            // blue if reposted and gray otherwise; 0 + 0 hides the count.
            val count = review.refCount + review.repostCount
            count.takeIf {
                it > 0
            }?.let { 
                repostCountTv.text = it.toString()
                val colorRes = if (review.isReposted) {
                    CR.color.config_color_blue_light
                } else {
                    CR.color.config_color_gray_4
                }
                repostCountTv.setTextColor(ContextCompat.getColor(context, colorRes))
                repostCountTv.visibility = View.VISIBLE
            } ?: run { 
                repostCountTv.visibility = View.GONE
            }
        }

    }
}
