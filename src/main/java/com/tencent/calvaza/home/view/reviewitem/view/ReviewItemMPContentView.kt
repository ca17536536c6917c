/*
 * Renders one review's content card: a header row on top, then a rounded, clickable box with an
 * optional thumbnail at the right and a bold title and body text to its left. displayData stores
 * the review, renders the header, sets the top padding and the box's corners and margin, then
 * fills the title, body and thumbnail by review type (20, 17, 9, or the quote types 16 and 18).
 * Title and body share a three-line budget: when the title reports how many lines it takes, the
 * body's line cap is lowered to match. Clicks on the box go to the area listener, which
 * setAreaListener also hands to the header.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ReviewItemMPContentView(
    context: Context,
    uiConfig: ReviewUIConfig,
) : ReviewItemBaseContentView(context, uiConfig) {

    /**
     * Last review passed to displayData; the box's click handler reads it, so displayData must run
     * before the box is tapped.
     */
    private var mReview: ReviewWithExtra? = null
    /**
     * Line budget for title plus body together; a title that takes 2 lines leaves the body 1 line.
     */
    private val mContentAndTitleLines = 3
    private val mContentContainerPaddingHor = context.dip(13)
    private val mContentContainerPaddingTop = context.dip(12)
    private val mContentContainerPaddingBottom = context.dip(12)
    /**
     * Needs a generated id because the content box is placed below it through topToBottom.
     */
    private val mHeaderView = ReviewItemHeaderView(context).apply {
        id = QMUIViewHelper.generateViewId()
        this@ReviewItemMPContentView.addView(this, ConstraintLayout.LayoutParams(
            matchParent,
            wrapContent
        ).apply {
            // 0 is the ConstraintLayout parent id, so the header spans the full width and sits at
            // the top.
            leftToLeft = 0
            rightToLeft = 0
            topToTop = 0
        })
    }
    /**
     * Clickable so the listener set in addEvent gets taps anywhere in the box; the top margin set
     * here is replaced in displayData by 2 or 12 dp.
     */
    private val mContentContainer = QMUIRelativeLayout(context).apply {
        isClickable = true
        setBackgroundResource(R.drawable.s_review_list_item_quote_bg)
        radius = resources.getDimensionPixelOffset(R.dimen.review_time_line_common_radius)
        setPadding(
            mContentContainerPaddingHor,
            mContentContainerPaddingTop,
            mContentContainerPaddingHor,
            mContentContainerPaddingBottom,
        )
        this@ReviewItemMPContentView.addView(this, ConstraintLayout.LayoutParams(
            matchParent,
            wrapContent
        ).apply {
            leftToLeft = 0
            rightToLeft = 0
            topToBottom = mHeaderView.id
            topMargin = context.dip(13)
            leftMargin = resources.getDimensionPixelOffset(R.dimen.review_time_line_common_small_left_margin)
        })
    }
    /**
     * Hidden until a review type supplies an image; its generated id lets the title and body be
     * laid out LEFT_OF it.
     */
    private val mMpArticleThumb = QMUIRadiusImageView2(
        ContextThemeWrapper(context, R.style.review_list_item_mp_article_thumb),
        null,
        0
    ).apply {
        id = QMUIViewHelper.generateViewId()
        scaleType = ImageView.ScaleType.CENTER_CROP
        visibility = GONE
        radius = context.dip(2)
        mContentContainer.addView(this,
            RelativeLayout.LayoutParams(
                context.dimen(R.dimen.review_list_item_quote_content_icon_size),
                context.dimen(R.dimen.review_list_item_quote_content_icon_size)
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                leftMargin = resources.getDimensionPixelSize(R.dimen.review_list_item_quote_padding_hor)
                topMargin = context.dip(3)
            }
        )
    }
    private val mTitleTv = WRQQFaceView(
        ContextThemeWrapper(context, R.style.review_list_item_quote_review_content_title),
        null,
        0
    ).apply {
        visibility = GONE
        // Capped at two lines, so under the three-line budget the body can still be given a line.
        maxLine = 2
        ellipsize = TextUtils.TruncateAt.END
        typeface = Typeface.DEFAULT_BOLD
        mContentContainer.addView(this,
            RelativeLayout.LayoutParams(
            matchParent,
            wrapContent
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            addRule(RelativeLayout.LEFT_OF, mMpArticleThumb.id)
        })
    }
    /**
     * Its maxLine is set by the title's line-count callback and is read in the type 9 branch to
     * cut the content.
     */
    private val mContentView = WRQQFaceView(
        ContextThemeWrapper(context, R.style.review_list_item_quote_review_content),
        null,
        0
    ).apply {
        ellipsize = TextUtils.TruncateAt.END
        mContentContainer.addView(this,
            RelativeLayout.LayoutParams(
                matchParent,
                wrapContent
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.BELOW, mTitleTv.id)
                addRule(RelativeLayout.LEFT_OF, mMpArticleThumb.id)
                topMargin = context.dip(4)

            }
        )
    }

    /**
     * Runs after every property above, because Kotlin runs initializers in declaration order, so
     * the views addEvent uses already exist.
     */
    init{
        addEvent()
    }

    private fun addEvent() {
        mContentContainer.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                mAreaListener?.onClickContent(mReview!!)
                return false
            }
        })
        mTitleTv.setListener(object : QMUIQQFaceView.QQFaceViewListener {
            // Worked example: the title is measured at 1 line, so the body gets 3 - 1 = 2 lines;
            // at 2 lines the body gets 1.
            override fun onCalculateLinesChange(lines: Int) {
                mContentView.maxLine = mContentAndTitleLines - lines
            }

            override fun onMoreTextClick() {
            }
        })
    }

    override fun displayData(review: ReviewWithExtra) {
        this.mReview = review
        mHeaderView.render(review, mUIConfig)
        // The top padding depends on whether the header just rendered a repost row, so it must
        // come after render.
        QMUIViewHelper.setPaddingTop(
            this,
            if (mHeaderView.repostIsShow) viewPaddingTopWhenRepostIsShow else viewPaddingTop
        )
        // Types 16 and 18 count as quotes; type 23 only shares their box styling and has no
        // content branch below.
        val isQuote = (review.type == 16 || review.type == 18)
        val isType23 = (review.type == 23)
        if (isQuote || isType23) {
            // hide the rounded corners on the bottom side
            mContentContainer.setHideRadiusSide(3)
        } else {
            mContentContainer.setHideRadiusSide(0)
        }
        (mContentContainer.layoutParams as? ConstraintLayout.LayoutParams)?.topMargin =
            context.dip(if (isQuote || isType23) 2 else 12)
        // Type 20 shows senseExtra.shareIcon at original size and hides the thumbnail when that
        // value is null or empty.
        if (review.type == 20) {
            val iconUrl = review.senseExtra?.shareIcon
            if (iconUrl.isNullOrEmpty()) {
                mMpArticleThumb.visibility = GONE
            } else {
                mMpArticleThumb.visibility = VISIBLE
                WRImgLoader.getOriginal(context, iconUrl)
                    .into(mMpArticleThumb)
            }
            // Line breaks are flattened, so " A\nB " becomes "A B".
            mTitleTv.text = review.title.trim().replace("\n", " ")
            mTitleTv.visibility = if (mTitleTv.text.isNullOrEmpty()) GONE else VISIBLE
            mContentView.text = review.content.trim()
            mContentView.visibility = if (mContentView.text.isNullOrEmpty()) GONE else VISIBLE
        } else if (review.type == 17) {
            mMpArticleThumb.visibility = GONE
            mTitleTv.text = review.title
            mTitleTv.visibility = if (mTitleTv.text.isNullOrEmpty()) GONE else VISIBLE
            mContentView.text = review.content
            var contentIsGone = mContentView.text.isNullOrEmpty()
            // The body is hidden when it is empty or has the same text as the title, so the same
            // text is not shown twice.
            contentIsGone = contentIsGone || mTitleTv.text == mContentView.text
            mContentView.visibility = if (contentIsGone) GONE else VISIBLE
        } else if (review.type == 9) {
            mTitleTv.text = review.chapterTitle
            mTitleTv.visibility = if (mTitleTv.text.isNullOrEmpty()) GONE else VISIBLE
            mMpArticleThumb.visibility = GONE
            // Cuts the content to end at the position ReviewUIHelper.indexOfNewline returns for
            // maxLine + 1 lines, or at maxLine * 100 characters if that is smaller, never below 0;
            // with maxLine 3 and a returned index of 120, end is min(120, 300) = 120.
            var content = review.content
            if (content != null) {
                val start = 0
                val end = Math.max(
                    start,
                    Math.min(
                        ReviewUIHelper.indexOfNewline(content, mContentView.maxLine + 1),
                        mContentView.maxLine * 100
                    )
                )
                content = content.substring(start, Math.min(content.length, end))
                // Written back because formatReviewContent reads the review itself, and the cut
                // text stays on the review object after this call.
                review.content = content
            }
            mContentView.text = ReviewUIHelper.formatReviewContent(review)
            mContentView.visibility = if (mContentView.text.isNullOrEmpty()) GONE else VISIBLE
        } else if (isQuote) {
            // Nothing is changed when mpInfo is null, so the views keep what the last displayData
            // set.
            review.mpInfo?.let {
                mTitleTv.text = it.title
                mTitleTv.visibility = if (it.title.isNullOrEmpty()) GONE else VISIBLE
                mContentView.text = review.mpInfo.content
                mContentView.visibility = if (mContentView.text.isNullOrEmpty()) GONE else VISIBLE
                val cover = it.cover
                if (cover.isNullOrEmpty()) {
                    mMpArticleThumb.visibility = GONE
                } else {
                    mMpArticleThumb.visibility = VISIBLE
                    WRImgLoader.getCalvaZaCover(context, cover, Covers.Size.SizeSquire64)
                        .into(mMpArticleThumb)
                }
            }
        }
    }

    /**
     * Passes the same listener to the header so header actions reach the same receiver as content
     * clicks.
     */
    override fun setAreaListener(areaListener: ReviewContentAreaListener) {
        super.setAreaListener(areaListener)
        mHeaderView.actionListener = areaListener
    }
}
