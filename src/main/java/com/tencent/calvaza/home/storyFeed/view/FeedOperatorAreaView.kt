/*
 * Builds a horizontal bar of three equal-width buttons for a review in a feed: repost, like and
 * comment, each with an icon beside a count. Clicks pass through GuestOnClickWrapper and
 * AntiTrembleClickListener to the optional Callback. render fills in counts, icons, colors and
 * repost visibility from a ReviewWithExtra. The like button disables itself when clicked, and only
 * render turns it back on, so the owner must call render again after handling a like. A top
 * separator is shown from construction and can be switched with toggleTopSeparator.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.a

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.util.WRUIUtil

class FeedOperatorAreaView(context: Context) : QMUILinearLayout(context) {

    /**
     * Receives the button clicks; with no callback set, clicks are dropped, but the like button
     * still disables itself.
     */
    interface Callback {
        /**
         * 引用笔记按钮点击回调
         */
        fun onClickShareBtn(view: View)

        /**
         * 点赞按钮点击回调
         */
        fun onClickPraiseBtn(view: View)

        /**
         * 评论列表按钮点击回调
         */
        fun onClickCommentBtn(view: View)
    }

    private val paddingHor = h.b(context, 20)
    private val mNumberIconSpace = h.b(context, 6)
    var callback: Callback? = null
    private var mReview: ReviewWithExtra? = null
    private val mNumberNormalTextColor = a.a(context, R.color.config_color_gray_6)
    /**
     * Created lazily once per view; mutate() gives this view its own drawable state, so applying
     * mNumberNormalTextColor here does not alter other drawables loaded from the same resource.
     * Selected icons are used as loaded.
     */
    private val mShareIconNormal: Drawable? by lazy {
        f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_review_detail_repost_normal)?.mutate().also {
            f_2.a(it, mNumberNormalTextColor)
        }
    }
    private val mShareIconSelected: Drawable? by lazy {
        f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_review_detail_repost_selected)
    }
    private val mPraiseIconNormal: Drawable? by lazy {
        f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_review_detail_praise_normal)?.mutate().also {
            f_2.a(it, mNumberNormalTextColor)
        }
    }

    private val mPraiseIconSelected: Drawable? by lazy {
        f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_review_detail_praise_selected)
    }

    private val mCommentIcon: Drawable? by lazy {
        f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_review_detail_comment)?.mutate().also {
            f_2.a(it, mNumberNormalTextColor)
        }
    }

    /**
     * The buttons are added in declaration order, so the row reads repost, like, comment; width 0
     * with weight 1 splits the space inside the horizontal padding into equal thirds.
     */
    private val mShareButton: TextView = QMUIAlphaTextView(context).apply {
        setTextSize(14f)
        setChangeAlphaWhenPress(true)
        gravity = Gravity.CENTER
    }.apply {
        layoutParams = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
            weight = 1f
            gravity = Gravity.CENTER
        }
        addView(this, this.layoutParams)
    }

    private val mPraiseButton: TextView = QMUIAlphaTextView(context).apply {
        setTextSize(14f)
        setChangeAlphaWhenPress(true)
        gravity = Gravity.CENTER

    }.apply {
        layoutParams = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
            weight = 1f
            gravity = Gravity.CENTER
        }
        addView(this, this.layoutParams)
    }

    /**
     * Unlike the other two, the comment button has no selected state, so its text color is set
     * once here and render never changes it.
     */
    private val mCommentButton: TextView = QMUIAlphaTextView(context).apply {
        setTextSize(14f)
        setChangeAlphaWhenPress(true)
        gravity = Gravity.CENTER
        setTextColor(mNumberNormalTextColor)
    }.apply {
        layoutParams = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
            weight = 1f
            gravity = Gravity.CENTER
        }
        addView(this, this.layoutParams)
    }


    /**
     * Runs after every property initializer above, so the three buttons already exist and are
     * attached when their listeners are set.
     */
    init {
        orientation = HORIZONTAL
        setPadding(paddingHor, 0, paddingHor, 0)
        toggleTopSeparator(true)
        mShareButton.setOnClickListener(GuestOnClickWrapper.wrap(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                callback?.onClickShareBtn(view)
                return false
            }
        }))
        mPraiseButton.setOnClickListener(GuestOnClickWrapper.wrap(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                callback?.onClickPraiseBtn(view)
                (mPraiseButton as QMUIAlphaTextView).isEnabled = false
                return false
            }
        }))
        mCommentButton.setOnClickListener(GuestOnClickWrapper.wrap(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                callback?.onClickCommentBtn(view)
                return false
            }
        }))
    }

    /**
     * 渲染界面
     */
    fun render(review: ReviewWithExtra) {
        mReview = review
        mShareButton.let {
            if (review.isPrivate) {
                it.visibility = View.GONE
            } else {
                // Trace of the rule below: a referenced review of type 15 whose payInfo is sold
                // out hides the button, while type 15 with a null payInfo, or any other type,
                // keeps it visible.
                val refReview = review.refReview
                val payInfo = refReview?.payInfo
                // sold-out paid reviews can't be reposted
                if (refReview == null
                    || refReview.type != 15
                    || payInfo == null || !payInfo.isSoldout) {
                    it.visibility = View.VISIBLE
                    // A zero total shows a single space instead of 0, so the icon keeps its place
                    // with a blank label; a positive total is summed as Long before formatting,
                    // e.g. repostCount 3 and refCount 2 pass 5 to formatNumberToTenThousand.
                    it.text = h.a(true,
                                mNumberIconSpace,
                                if (review.repostCount + review.refCount > 0)
                                    WRUIUtil.formatNumberToTenThousand(review.repostCount.toLong() + review.refCount)
                                else
                                    " ",
                                if (review.isReposted) mShareIconSelected else mShareIconNormal)
                    // A reposted review switches both the icon and the text to
                    // review_detail_repost_select; otherwise the normal gray is used.
                    it.setTextColor(if (review.isReposted)
                                        a.a(context, R.color.review_detail_repost_select)
                                    else
                                    mNumberNormalTextColor)
                } else {
                    it.visibility = View.GONE
                }
            }
        }

        mPraiseButton.let {
            it.isEnabled = true
            it.text = h.a(true,
                        mNumberIconSpace,
                        if (review.likesCount > 0)
                            WRUIUtil.formatNumberToTenThousand(review.likesCount.toLong())
                        else
                            " ",
                        if (review.isLike) mPraiseIconSelected else mPraiseIconNormal)
            // The pink or gray value chosen by isLike is handed to h.b together with the button,
            // so it follows the same flag as the praise icon above.
            h.b(it, if (review.isLike) a.a(context, com.tencent.calvaza.eink.R.color.config_color_pink) else mNumberNormalTextColor)
        }

        // The comment count follows the same rule: a blank label at zero and a formatted count
        // otherwise, always with the same icon.
        mCommentButton.text = h.a(true,
                    mNumberIconSpace,
                    if (review.commentsCount > 0)
                        WRUIUtil.formatNumberToTenThousand(review.commentsCount.toLong())
                    else
                        " ",
                    mCommentIcon)
    }

    /**
     * 上边分割线的显示与隐藏
     */
    fun toggleTopSeparator(show: Boolean) {
        // The divider insets equal the horizontal padding, so the line spans only the button area;
        // a thickness of 0 hides it.
        onlyShowTopDivider(paddingHor, paddingHor, if (show) 1 else 0, a.a(context, R.color.config_color_separator_lighten))
    }

}
