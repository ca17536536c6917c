/*
 * Shows the "all comments" row of a review list item as a text view inside a padded frame, and
 * paints its own background strips in the margins around that text. displayData caches the
 * comment, like and shown-comment counts and returns early when nothing that affects drawing has
 * changed. Otherwise it updates the text, the click listener and the top-strip flags, then
 * invalidates, and requests layout only when the top strip appears or disappears. dispatchDraw
 * reads those flags to paint an optional top strip, rounded or square, and always a bottom strip
 * with rounded lower corners, before the text is drawn over them.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.withTranslation
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.view.reviewitem.ReviewListItemViewHelper
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ReviewItemAllCommentView(context: Context) : ReviewItemAreaFrameLayout(context) {
    /**
     * Set when no comments are shown above this row; it adds a strip of mAddExtraPadding height
     * above the text and makes dispatchDraw paint it.
     */
    private var addTopExtraPadding: Boolean = false
    /**
     * These hold the last counts passed to displayData and are used only to skip redundant
     * rebinding; all three start at zero.
     */
    private var lastLikeSize: Int = 0
    private var lastShowCommentSize: Int = 0
    private var lastAllCommentSize: Int = 0
    /**
     * This is lazy because backgroundRadius and bgColor are declared further down, and an eager
     * initializer would read them before they are set. The eight radii are x/y pairs for top-left,
     * top-right, bottom-right and bottom-left, so only the top corners are rounded.
     */
    private val mTopRoundDrawable: ShapeDrawable by lazy {
        val outerR = floatArrayOf(backgroundRadius, backgroundRadius, backgroundRadius, backgroundRadius, 0f, 0f, 0f, 0f)
        ShapeDrawable(RoundRectShape(outerR, null, null)).apply {
            paint.color = bgColor
        }
    }
    /**
     * This mirrors the top drawable, but only the two bottom corners are rounded.
     */
    private val mBottomRoundDrawable: ShapeDrawable by lazy {
        val outerR = floatArrayOf(0f, 0f, 0f, 0f, backgroundRadius, backgroundRadius, backgroundRadius, backgroundRadius)
        ShapeDrawable(RoundRectShape(outerR, null, null)).apply {
            paint.color = bgColor
        }
    }
    private val mAddExtraPadding = QMUIDisplayHelper.dp2px(context, 9)
    private val backgroundRadius = resources.getDimension(R.dimen.review_time_line_common_radius)
    private val bgColor = ContextCompat.getColor(context, R.color.review_quote_comment_background)
    private val viewPaddingLeft = resources.getDimensionPixelOffset(R.dimen.review_time_line_common_left_margin)
    private val viewPaddingBottom = dip(16)
    private val viewPaddingRight = resources.getDimensionPixelOffset(R.dimen.review_list_item_padding_horizontal)
    /**
     * This paint fills the top strip with square corners, in the same color as the rounded
     * drawables.
     */
    private val mExtraPaddingPaint: Paint = Paint().apply {
        style = Paint.Style.FILL
        color = bgColor
    }
    private val mAllCommentView: WRTextView = WRTextView(ContextThemeWrapper(context, R.style.review_list_item_all_comments), null, 0)
    private var mAllCommentListener: AllCommentListener? = null

    init {
        backgroundResource = R.drawable.s_review_list_item_bg
        setPadding(viewPaddingLeft, 0, viewPaddingRight, viewPaddingBottom)
        setWillNotDraw(false)
        // The bottom margin reserves the strip where dispatchDraw paints the rounded bottom
        // background.
        addView(mAllCommentView, FrameLayout.LayoutParams(matchParent, wrapContent).also {
            it.bottomMargin = mAddExtraPadding
            it.topMargin = dip(2)
        })
    }

    override fun dispatchDraw(canvas: Canvas) {
        // 在顶部额外留白处和底部留白处绘制背景（可带圆角）
        if (addTopExtraPadding) {
            canvas.withTranslation(x = paddingLeft.toFloat()) {
                if (addTopExtraRadius) {
                    // The strip spans the content width, which excludes horizontal padding, and is
                    // mAddExtraPadding tall.
                    mTopRoundDrawable.setBounds(0, 0, width - paddingLeft - paddingRight, mAddExtraPadding)
                    mTopRoundDrawable.draw(canvas)
                } else {
                    drawRect(0f, 0f, (width - paddingLeft - paddingRight).toFloat(), mAddExtraPadding.toFloat(), mExtraPaddingPaint)
                }
            }
        }
        // The padding terms cancel to height - mAddExtraPadding - paddingBottom, which is the top
        // of the text view's bottom margin; for example, a height of 120, a strip of 27 and
        // padding of 48 give y = 45.
        canvas.withTranslation(y = height - mAddExtraPadding - paddingBottom - paddingBottom + paddingBottom + paddingBottom - paddingBottom.toFloat(), x = paddingLeft.toFloat()) {
            mBottomRoundDrawable.setBounds(0, 0, width - paddingLeft - paddingRight, mAddExtraPadding)
            mBottomRoundDrawable.draw(canvas)
        }
        // This is called last so the text view is drawn on top of the strips.
        super.dispatchDraw(canvas)
    }

    /**
     * Chooses rounded top corners over a square strip, and it only has an effect while
     * addTopExtraPadding is set.
     */
    private var addTopExtraRadius: Boolean = false

    fun displayData(review: Review) {
        val commentSize = ReviewListItemViewHelper.commentSize(review)
        val commentsCount = review.commentsCount
        // Skips when total comments and likes are unchanged and the shown-comment count stays on
        // the same side of zero; for example, going from 3 to 5 shown with equal totals returns
        // here. Because the cache starts at zero, a first review with no comments, no likes and
        // none shown also returns before any text is set.
        if (commentsCount == lastAllCommentSize
                && lastLikeSize == review.likesCount
                && ((lastShowCommentSize > 0 && commentSize > 0)
                        || (lastShowCommentSize == 0 && commentSize == 0))) {
            return
        }
        lastShowCommentSize = commentSize
        lastAllCommentSize = commentsCount
        lastLikeSize = review.likesCount
        val layoutParams = mAllCommentView.layoutParams as FrameLayout.LayoutParams
        // Resets the 2dp margin from init, and it is raised again below only when the top strip is
        // shown.
        layoutParams.topMargin = 0
        var needRequestLayout = false
        if (commentSize > 0) {
            // Layout is requested only when the strip toggles, because only then does the text's
            // top margin, and so the height, change.
            needRequestLayout = addTopExtraPadding
            addTopExtraPadding = false
            addTopExtraRadius = false
        } else {
            layoutParams.topMargin = mAddExtraPadding
            needRequestLayout = !addTopExtraPadding
            addTopExtraPadding = true
            // With no likes the strip gets rounded top corners; otherwise it is painted square.
            addTopExtraRadius = review.likesCount <= 0
        }
        mAllCommentView.text = String.format(resources.getString(R.string.timeline_review_all_comments), commentsCount)
        // The listener reads mAllCommentListener at click time, so a listener set after binding is
        // still used.
        mAllCommentView.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                mAllCommentListener?.onClickAllComment()
                return false
            }
        })
        invalidate()
        if (needRequestLayout) {
            requestLayout()
        }
    }

    fun setAllCommentListener(allCommentListener: AllCommentListener?) {
        // The listener is kept in the base class field as well as in the typed field used for the
        // all-comments click.
        mCommonAreaListener = allCommentListener
        mAllCommentListener = allCommentListener
    }

    interface AllCommentListener : ReviewItemAreaListener {
        fun onClickAllComment()
    }

    companion object {
        private const val TAG = "ReviewAllCommentView"
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        hashCode()
    }


}
