/*
 * Renders one review as a list item: a header row on top and, below it, a vertical container
 * holding a title text view and a body text view. The constructor builds and lays out these views,
 * then wires their click handlers. displayData stores the review in mReview, renders the header
 * and picks which text views are visible. It also records in contentIsShow whether the container
 * shows anything. Clicks and long clicks pass the stored review to the area listener, which
 * setAreaListener also hands to the header.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import android.graphics.Typeface
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.common.base.Strings
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.item.ReviewLocation
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ReviewItemContentView(context: Context,
                                 uiConfig: ReviewUIConfig) : ReviewItemBaseContentView(context, uiConfig) {
    private var mReview: ReviewWithExtra? = null
    private val mHeaderView: ReviewItemHeaderView

    private val mContentTitleView: WRQQFaceView

    private val mContentView: WRQQFaceView

    private val mContentContainer: LinearLayout
    private val mContentContainerPaddingLeft: Int
    var fromTimeline: Boolean = false
    var contentIsShow = true

    init {
        // The content has no left inset on the book detail location. Every other location indents
        // it by the common small left margin.
        mContentContainerPaddingLeft = 
                if (uiConfig.getReviewLocation() == ReviewLocation.REVIEW_BOOK_DETAIL) 0 
                        else resources.getDimensionPixelOffset(R.dimen.review_time_line_common_small_left_margin)
        // The generated id is needed because the content container is anchored below the header
        // through topToBottom.
        mHeaderView = ReviewItemHeaderView(context).apply {
            id = QMUIViewHelper.generateViewId()
        }
        addView(mHeaderView, ConstraintLayout.LayoutParams(matchParent, wrapContent).apply { 
            leftToLeft = LayoutParams.PARENT_ID
            rightToLeft = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
        })
        mContentContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(mContentContainerPaddingLeft, 0, 0, 0)
        }
        // The container sits 9dp below the header and inherits the left padding chosen above.
        addView(mContentContainer, ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
            topMargin = context.dip(9)
            leftToLeft = LayoutParams.PARENT_ID
            rightToLeft = LayoutParams.PARENT_ID
            topToBottom = mHeaderView.id
        })

        // Both text views start capped at three lines, ending in a "更多" more-action in the link
        // color. displayData may lift the title's cap.
        mContentTitleView = (WRQQFaceView(ContextThemeWrapper(context, R.style.review_list_item_content_title), null, 0))
        with(mContentTitleView) {
            maxLine = 3
            setBackgroundResource(com.tencent.calvaza.qr.R.drawable.s_list_item_bg_no_border_1)
            setMoreActionText("更多")
            setMoreActionColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_link))
        }

        mContentView = (WRQQFaceView(ContextThemeWrapper(context, R.style.review_list_item_content), null, 0))
        with(mContentView) {
            maxLine = 3
            setBackgroundResource(com.tencent.calvaza.qr.R.drawable.s_list_item_bg_no_border_1)
            setMoreActionText("更多")
            setMoreActionColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_link))
        }
        mContentContainer.addView(mContentTitleView, ViewGroup.LayoutParams(matchParent, wrapContent))
        mContentContainer.addView(mContentView, LinearLayout.LayoutParams(matchParent, wrapContent).apply {
            topMargin = context.dip(4)
        })
        addEvent()
    }


    private fun addEvent(){
        mContentTitleView.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(v: View?): Boolean {
                mReview?.let { mAreaListener?.onClickContent(it) }
                return true
            }

        })
        // The title only handles long clicks when it is showing the content itself
        mContentTitleView.setOnLongClickListener { 
            // When the body view is gone, this handler returns true whether or not a review is
            // stored. Otherwise it returns false, leaving the long click unconsumed.
            if (mContentView.visibility == View.GONE) {
                return@setOnLongClickListener mReview?.let { 
                    mAreaListener?.onLongClickContent(it.content)
                }?.let { 
                    true
                } ?: true
            }
            false
        }

        mContentView.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(v: View): Boolean {
                mReview?.let { mAreaListener?.onClickContent(it) }
                return false
            }

        })
        // This handler unwraps mReview with !!, so it assumes displayData has already stored a
        // review.
        mContentView.setOnLongClickListener {
            mAreaListener?.onLongClickContent(mReview!!.content)
            true 
        }
    }

    /**
     * Reviews of type 2 or 3 show no text content; every other type may.
     */
    private fun needShowContent(review: Review): Boolean {
        return !(review.type == 3 || review.type == 2)
    }

    /**
     * A title is shown only for types that show content and only when the title is non-empty.
     */
    private fun needShowContentTitle(review: Review): Boolean {
        return needShowContent(review) && !Strings.isNullOrEmpty(review.title)
    }

    override fun displayData(review: ReviewWithExtra) {
        mReview = review
        // The header must render before the padding is set, because the top padding depends on
        // whether the header shows a repost.
        mHeaderView.render(review, mUIConfig)
        QMUIViewHelper.setPaddingTop(
                this, 
                if (mHeaderView.repostIsShow) viewPaddingTopWhenRepostIsShow else viewPaddingTop
        )



        // Audio and chapter-info reviews hide both text views, so the container below also ends up
        // hidden.
        if (ReviewUIHelper.isAudioReview(review) || ReviewUIHelper.isChapterInfoReview(review)) {
            mContentView.visibility = View.GONE
            mContentTitleView.visibility = View.GONE
        } else {
            // This view is reused across reviews, and a previous render with a title sets the cap
            // to Int.MAX_VALUE. Resetting it here restores the three-line cap.
            mContentTitleView.maxLine = 3
            var content: CharSequence? = ""
            if (needShowContent(review) && !Strings.isNullOrEmpty(review.content)) {
                val originContent = review.content
                // Keep at most maxLine + 1 lines and at most 100 characters per line
                val subContentLength = Math.min(ReviewUIHelper.indexOfNewline(originContent, mContentTitleView.maxLine + 1), mContentTitleView.maxLine * 100)
                // With maxLine 3 the cut keeps at most 300 characters, and the outer min keeps the
                // end inside the string. The truncated text is written back into review.content,
                // so the review object itself is shortened before formatting.
                review.content = originContent.substring(0, Math.min(originContent.length, subContentLength))
                content = ReviewUIHelper.formatReviewContent(review)
            }

            // In title mode the title is bold with no line limit, and the body view shows the
            // formatted content below it only when that content is non-empty.
            if (needShowContentTitle(review)) {
                mContentTitleView.typeface = Typeface.DEFAULT_BOLD
                mContentTitleView.visibility = View.VISIBLE
                mContentTitleView.text = review.title
                mContentTitleView.maxLine =
                        Int.MAX_VALUE
                mContentView.text = content
                if (content.isNullOrEmpty()) {
                    mContentView.visibility = View.GONE
                } else {
                    mContentView.visibility = View.VISIBLE
                }
            } else {
                // Without a title, the title view is reused to show the body in the normal
                // typeface and the body view stays gone. That is the case in which the title's
                // long-click handler forwards the content.
                mContentTitleView.visibility = View.GONE
                mContentView.visibility = View.GONE
                mContentTitleView.typeface = Typeface.DEFAULT
                mContentTitleView.text = content
                if (content.isNullOrEmpty()) {
                    mContentTitleView.visibility = View.GONE
                } else {
                    mContentTitleView.visibility = View.VISIBLE
                }
            }
        }
        // The container is hidden only when both text views are gone, and contentIsShow exposes
        // that result to callers.
        mContentContainer.visibility = if (mContentView.visibility == View.GONE && mContentTitleView.visibility == View.GONE) {
            View.GONE
        } else View.VISIBLE
        contentIsShow = mContentContainer.visibility == View.VISIBLE

        val refReview = review.refReview
        // For a referenced review of type 15 whose pay info is sold out, both text views lose
        // their click listeners. Nothing in this method sets them again on a later render.
        if (refReview != null && refReview.type == 15) {

            val clipReview = review.refReview
            val needUnableClick = clipReview?.payInfo?.isSoldout == true
            if (needUnableClick) {
                mContentTitleView.setOnClickListener(null)
                mContentView.setOnClickListener(null)
            }
        }
    }


    /**
     * The same listener also becomes the header's action listener, so header actions and content
     * actions reach one receiver.
     */
    override fun setAreaListener(
            areaListener: ReviewContentAreaListener) {
        super.setAreaListener(areaListener)
        mHeaderView.actionListener = areaListener
    }

}
