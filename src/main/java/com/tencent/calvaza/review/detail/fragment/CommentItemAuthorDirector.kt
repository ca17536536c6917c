/*
 * Binds and styles the author header row of one comment in a review detail view. That row holds
 * the name, a verified icon, a badge, the time and a top marker. Construction applies fixed name
 * styling and then text sizes derived from fontSizeFollowReader. render fills the row from a
 * comment module and its parent review, and it resets each toggled view's visibility, so it can be
 * called again on the same views.
 */
package com.tencent.calvaza.review.detail.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import butterknife.BindView
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.singlereviewservice.comment.NormalCommentViewModule
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.parseNumberToLs

/**
 * fontSizeFollowReader is used as a pixel value, since pixel offsets are subtracted from it; the
 * default is 17.
 */
class CommentItemAuthorDirector(root: View, private val fontSizeFollowReader: Int = 17) : ViewDirector(root) {

    @BindView(R.id.comment_list_normal_item_tv_name)
    lateinit var nameTv: WRQQFaceView

    @BindView(R.id.comment_list_normal_item_iv_verified)
    lateinit var verifiedTv: AppCompatImageView

    @BindView(R.id.comment_list_normal_item_tv_time)
    lateinit var timeTv: AppCompatTextView

    @BindView(R.id.comment_list_normal_item_community_master)
    lateinit var communityMaster: WRTextView

    @BindView(R.id.comment_list_normal_item_tv_jump)
    lateinit var jumpTv: AppCompatTextView

    @BindView(R.id.comment_list_normal_item_tv_top)
    lateinit var topTv: AppCompatTextView

    /**
     * Holds the author vid of the most recently rendered comment and is overwritten on each render
     * call.
     */
    private var mLastUserVid: String? = null

    init {
        nameTv.run {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (dip(13)).toFloat())
            typeface = Typeface.DEFAULT_BOLD
            setMaxLine(1)
            setTextColor(Color.BLACK)
        }

        communityMaster.radius = -1
        // This runs after the block above, so the name's final text size comes from
        // refreshFontSize rather than from the 13dip value.
        refreshFontSize()
    }

    /**
     * Each size is the reader size minus a dip offset. On a density-2 screen, dip(4) is 8, so the
     * name, time and jump texts get 17 - 8 = 9px. dip(8) is 16, so the badge and top marker get
     * 1px.
     */
    fun refreshFontSize() {
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - context.dip(4)).toFloat())
        // sizes below are raw pixels derived from the reader font size
        communityMaster.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - context.dip(8)).toFloat())
        timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - context.dip(4)).toFloat())
        jumpTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - context.dip(4)).toFloat())
        topTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSizeFollowReader - context.dip(8)).toFloat())
    }

    fun render(module: NormalCommentViewModule, review: ReviewWithExtra?) {
        mLastUserVid = module.domain.authorVid
        nameTv.text = module.domain.authorName
        verifiedTv.visibility = if (module.domain.isVerified) View.VISIBLE else View.GONE
        val userVid = review?.author?.userVid
        val isBookAuthor = review?.isBookAuthor ?: false
        // The badge shows only when the review's author vid is non-blank and equals the comment
        // author's vid. A null review hides it, and isBookAuthor picks the label.
        if (!userVid.isNullOrBlank() && userVid == module.domain.authorVid) {
            communityMaster.visibility = View.VISIBLE
            if (isBookAuthor) {
                communityMaster.text = "作者"
            } else {
                communityMaster.text = "楼主"
            }
        } else {
            communityMaster.visibility = View.GONE
        }
        // A middle-dot separator is prepended to the time string before it passes through
        // parseNumberToLs.
        timeTv.text = context.parseNumberToLs(" \u00b7 " + module.domain.timeStr)

        // The jump text is hidden on every render, whatever the module holds.
        jumpTv.visibility = View.GONE
        topTv.visibility = if (module.domain.isTop) View.VISIBLE else View.GONE
    }
}
