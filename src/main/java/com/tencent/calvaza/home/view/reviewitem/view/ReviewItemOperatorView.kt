/*
 * Builds a horizontal action bar for a review item with up to three equal-weight buttons (share,
 * praise and comment), each showing an icon beside a count. The constructor lays the buttons out
 * inside an inner 44dp-high container and wires click handlers that forward to the
 * OperatorAreaListener given through setAreaListener. displayData then fills in counts, icons,
 * colors and the share button's visibility from a ReviewWithExtra. It also aligns the comment
 * button depending on whether share ended up visible. Icons are built lazily on their first use in
 * displayData.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.item.ReviewItemShare
import com.tencent.calvaza.review.view.item.ReviewLocation
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

/**
 * Open so subclasses can reach the protected buttons, icons and spacing values; the share button
 * is nullable because it only exists when the UI config asks for sharing.
 */
@StabilityInferred(parameters = 0)
open class ReviewItemOperatorView(
    context: Context,
    private val mUIConfig: ReviewUIConfig,
) : ReviewItemAreaLinearLayout(context) {

    private var mReview: Review? = null
    
    /**
     * Fixed once in init from the review location; only the bottom padding is always zero.
     */
    private val viewPaddingLeft: Int
    private val viewPaddingTop: Int
    private val viewPaddingRight: Int
    protected val mNumberNormalTextColor: Int
    protected val mNumberIconSpace: Int
    protected val mIconContainerPaddingHor: Int

    private val mContainer: LinearLayout
    protected var mShareButton: TextView? = null
    protected val mPraiseButton: TextView
    protected val mCommentButton: TextView

    /**
     * The unselected icons are mutated before tinting, so the gray tint stays on this view's copy
     * and does not leak into other users of the same drawable; the selected icons keep their own
     * colors.
     */
    protected val mShareIconNormal: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_detail_repost_normal)?.mutate().apply {
            QMUIDrawableHelper.setDrawableTintColor(this, mNumberNormalTextColor)
        }
    }

    protected val mShareIconSelected: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_detail_repost_selected)
    }

    protected val mPraiseIconNormal: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_detail_praise_normal)?.mutate().apply {
            QMUIDrawableHelper.setDrawableTintColor(this, mNumberNormalTextColor)
        }
    }

    protected val mPraiseIconSelected: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_detail_praise_selected)
    }

    protected val mCommentIcon: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_detail_comment)?.mutate().apply {
            QMUIDrawableHelper.setDrawableTintColor(this, mNumberNormalTextColor)
        }
    }

    private var mAreaListener: OperatorAreaListener? = null

    /**
     * Every callback has an empty default body, so a listener overrides only the clicks it cares
     * about.
     */
    interface OperatorAreaListener : ReviewItemAreaListener {
        fun onClickPraiseBtn() {
        }
        fun onClickShareBtn() {
        }
        fun onClickCommentBtn(view: View) {
        }
    }

    init {
        // On the book detail page the bar gets no horizontal padding; elsewhere the left and right
        // paddings come from two different dimensions.
        viewPaddingLeft = if (mUIConfig.getReviewLocation() === ReviewLocation.REVIEW_BOOK_DETAIL) 0 else resources.getDimensionPixelOffset(
            R.dimen.review_time_line_common_left_margin
        )
        viewPaddingTop = context.dip(2)
        viewPaddingRight = if (mUIConfig.getReviewLocation() === ReviewLocation.REVIEW_BOOK_DETAIL) 0 else resources.getDimensionPixelOffset(
            R.dimen.review_list_item_padding_horizontal
        )
        mNumberNormalTextColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_6)
        mNumberIconSpace = context.dip(6)
        mIconContainerPaddingHor = context.dip(10)

        orientation = HORIZONTAL
        setBackgroundResource(R.drawable.s_review_list_item_bg)
        setPadding(viewPaddingLeft, viewPaddingTop, viewPaddingRight, 0)

        // The buttons go into this inner row rather than into the view itself, which lets the row
        // carry a fixed 44dp height while the outer view keeps its padding.
        mContainer = LinearLayout(context).apply {
            orientation = HORIZONTAL
        }
        addView(mContainer, ViewGroup.LayoutParams(matchParent, context.dip(44)))

        // With NOSHARE the button is never created, so every later use of mShareButton is
        // null-safe and the bar has only two weighted slots.
        if (mUIConfig.isItemNeedShare() != ReviewItemShare.NOSHARE) {
            mShareButton = QMUIAlphaTextView(ContextThemeWrapper(context, R.style.review_list_item_operator_action), null, 0).apply {
                isChangeAlphaWhenPress = true
                gravity = Gravity.LEFT
                setPadding(mIconContainerPaddingHor, 0, 0, 0)
                // Stays hidden until displayData decides from the review whether it may be shown.
                visibility = GONE
            }
            val shareBtnLayoutParams = LayoutParams(wrapContent, wrapContent).apply {
                weight = 1f
                gravity = Gravity.CENTER
            }
            mContainer.addView(mShareButton, shareBtnLayoutParams)
        }

        mPraiseButton = QMUIAlphaTextView(ContextThemeWrapper(context, R.style.review_list_item_operator_action), null, 0).apply {
            isChangeAlphaWhenPress = true
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val praiseBtnLayoutParams = LayoutParams(wrapContent, wrapContent).apply {
            weight = 1f
            gravity = Gravity.CENTER
        }
        mContainer.addView(mPraiseButton, praiseBtnLayoutParams)

        mCommentButton = QMUIAlphaTextView(ContextThemeWrapper(context, R.style.review_list_item_operator_action), null, 0).apply {
            compoundDrawablePadding = mNumberIconSpace
            gravity = Gravity.CENTER_HORIZONTAL
            isChangeAlphaWhenPress = true
            textColor = mNumberNormalTextColor
        }
        val commentBtnLayoutParams = LayoutParams(wrapContent, wrapContent).apply {
            weight = 1f
            gravity = Gravity.CENTER
        }
        mContainer.addView(mCommentButton, commentBtnLayoutParams)
        initEvent()
    }

    /**
     * Must run after all buttons exist; the share listener is attached only if the share button
     * was created.
     */
    private fun initEvent() {
        mShareButton?.setOnClickListener(object: AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                mAreaListener?.onClickShareBtn()
                return false
            }
        })

        mPraiseButton.setOnClickListener(object: AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                mAreaListener?.onClickPraiseBtn()
                // Disabled right after forwarding the click so a second praise cannot fire before
                // new data arrives; the next displayData call enables it again.
                mPraiseButton.setEnabled(false)
                return false
            }
        })

        mCommentButton.setOnClickListener(object: AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                mAreaListener?.onClickCommentBtn(view)
                return false
            }
        })
    }

    /**
     * Can run repeatedly on the same view, so every branch sets each property it touches,
     * overwriting what an earlier review left behind.
     */
    fun displayData(review: ReviewWithExtra) {
        mReview = review
        mShareButton?.run {
            // Private reviews and those with the friendship flag never show share, whatever their
            // reference.
            if (review.isPrivate || review.friendship) {
                visibility = GONE
            } else if (review.refReview == null || review.refReview?.type != 15 || !(review.refReview?.payInfo?.isSoldout ?: false)) {
                visibility = VISIBLE
                setText(QMUISpanHelper.generateSideIconText(
                    true,
                    mNumberIconSpace,
                    when {
                        // Reposts and references are summed, for example 3 reposts plus 2
                        // references display as the formatted 5; with no count a single space
                        // keeps the text beside the icon non-empty.
                        review.repostCount + review.refCount > 0 -> WRUIUtil.formatNumberToTenThousand(review.repostCount.toLong() + review.refCount)
                        else -> " "
                    },
                    if (review.isReposted) mShareIconSelected else mShareIconNormal)
                )
                // The selected state switches both the icon and the count color, so the two always
                // agree.
                textColor = if (review.isReposted) ContextCompat.getColor(
                    this@ReviewItemOperatorView.context,
                    com.tencent.calvaza.qr.R.color.review_detail_repost_select
                ) else mNumberNormalTextColor
            } else {
                visibility = GONE
            }
        } // SetDisplayData ShareButton

        mPraiseButton.apply {
            // Re-enables the button that a previous praise click disabled.
            setEnabled(true)
            setText(QMUISpanHelper.generateSideIconText(
                true,
                mNumberIconSpace,
                when {
                    // Same rule as share: a positive count is formatted, zero or less shows only
                    // the icon.
                    review.likesCount > 0 -> WRUIUtil.formatNumberToTenThousand(review.likesCount.toLong())
                    else -> " "
                },
                if (review.isLike) mPraiseIconSelected else mPraiseIconNormal)
            )
            textColor = if (review.isLike) ContextCompat.getColor(this@ReviewItemOperatorView.context, R.color.config_color_pink) else mNumberNormalTextColor
        } // SetDisplayData PraiseButton

        mCommentButton.apply {
            setText(QMUISpanHelper.generateSideIconText(
                true,
                mNumberIconSpace,
                when {
                    review.commentsCount > 0 -> WRUIUtil.formatNumberToTenThousand(review.commentsCount.toLong())
                    else -> " "
                },
                mCommentIcon)
            )

            // 如果转发存在，则对齐方式为右对齐
            val isShareButtonVisible = mShareButton?.run { visibility == VISIBLE } ?: false
            // When share is visible, the right gravity plus right padding mirror the share
            // button's left padding of the same size, so the outer buttons sit symmetrically;
            // otherwise padding goes back to 0 in case an earlier call set it.
            gravity = if (isShareButtonVisible) Gravity.RIGHT else Gravity.CENTER_HORIZONTAL
            QMUIViewHelper.setPaddingRight(
                this,
                if (isShareButtonVisible) mIconContainerPaddingHor else 0
            )
        } // SetDisplayData CommentButton
    }

    /**
     * Stored twice, as the inherited common listener and as the typed one that the click handlers
     * call; passing null clears both.
     */
    fun setAreaListener(areaListener: OperatorAreaListener?) {
        mCommonAreaListener = areaListener
        mAreaListener = areaListener
    }
}
