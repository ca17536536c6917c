/*
 * Builds a rating block: a label, a score that may sit beside it, a left column showing a rating
 * title, score or placeholder above a rating-count line, and a star chart to its right. init
 * creates all child views and two barriers once and constrains them. render then only changes
 * visibility, texts and a few constraints, so it can be called again with new data. The chart's
 * left edge follows a barrier over the left column's views, so it moves with the widest of them.
 * The score is shown either large inside mRatingText or small beside the label, depending on
 * whether a rating title is found.
 */
package com.tencent.calvaza.reader.container.pageview.coverpage

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Barrier

import com.qmuiteam.qmui.kotlin.alignParentLeftTop
import com.qmuiteam.qmui.kotlin.alignViewVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.DinMediumTextView
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

class RatingPivotChart(context: Context) : _QMUIConstraintLayout(context) {
    private val mRatingLabel: TextView
    private val mRatingScore: TextView
    private val mRatingStarView: RatingColumnView
    private val mNoRatingText: WRTextView
    private val mRatingText: RatingTextView
    private val mRatingCountText: TextView

    init {
        mRatingLabel = WRTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) {
                setTextSize(FontSizeManager.toFontSize(16f))
            }
            typeface = Typeface.DEFAULT_BOLD
            text = resources.getString(R.string.wr_book_recommend_score)
        }
        addView(mRatingLabel, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.alignParentLeftTop()
        })
        mRatingScore = DinMediumTextView(context).apply {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) {
                setTextSize(FontSizeManager.toFontSize(18f))
            }
        }
        addView(mRatingScore, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.leftToRight = mRatingLabel.id
            it.baselineToBaseline = mRatingLabel.id
            it.leftMargin = dip(4)
        })

        // Right edge of the left column; the star chart starts after it
        val oneHalfBarrier = Barrier(context).apply {
            id = QMUIViewHelper.generateViewId()
            type = Barrier.RIGHT
        }
        addView(oneHalfBarrier)


        mRatingStarView = RatingColumnView(context).apply {
            id = QMUIViewHelper.generateViewId()
        }
        // Width 0 with both left and right constrained makes the chart fill the space from the
        // barrier plus 21dp to the parent's right edge.
        addView(mRatingStarView, LayoutParams(0, wrapContent).also {
            it.leftToRight = oneHalfBarrier.id
            it.topToBottom = mRatingLabel.id
            it.rightToRight = constraintParentId
            it.leftMargin = dip(21)
            it.topMargin = dip(10)
        })

        // Hidden until render gets a non-positive star; render rewrites its vertical constraints
        // depending on ratingCount.
        mNoRatingText = WRTextView(context).apply {
            id = View.generateViewId()
            text = "待评分"
            typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Heavy.otf")
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 24F)
            includeFontPadding = false
            visibility = View.GONE
        }
        addView(mNoRatingText, LayoutParams(wrapContent, wrapContent).also {
            it.leftToLeft = constraintParentId
            it.alignViewVer(mRatingStarView.id)
        })

        mRatingText = RatingTextView(context).apply {
            id = View.generateViewId()
        }
        // The height comes from a dimension resource, so the title image, whose height matches its
        // parent in RatingTextView, is drawn at this height.
        addView(mRatingText, LayoutParams(
                wrapContent,
                dimen(R.dimen.rating_text_height)).also {
            it.leftToLeft = constraintParentId
            it.topToBottom = mRatingLabel.id
            it.topMargin = dip(10)
            it.rightMargin = dip(20)
        })
        // Bottom barrier over the two alternatives of the left column, so the count line sits
        // under whichever of them is visible.
        val onHalfBarrier = Barrier(context).apply {
            id = QMUIViewHelper.generateViewId()
            type = Barrier.BOTTOM
            setReferencedIds(intArrayOf(mRatingText.id, mNoRatingText.id))
        }
        addView(onHalfBarrier)
        mRatingCountText = WRTextView(context).apply {
            id = View.generateViewId()
            FontSizeManager.fontAdaptive(this) {
                setTextSize(FontSizeManager.toFontSize(12f))
            }
        }
        addView(mRatingCountText, LayoutParams(wrapContent, wrapContent).also {
            it.leftToLeft = constraintParentId
            it.topToBottom = onHalfBarrier.id
            it.topMargin = dimen(R.dimen.reader_cover_page_rating_count_margin_top)
        })

        // The references are set only here because the three views did not exist yet when the
        // right barrier was created.
        oneHalfBarrier.setReferencedIds(intArrayOf(mNoRatingText.id, mRatingText.id, mRatingCountText.id))
    }

    /**
     * star is divided by 10 for display, so 873 shows as 87.3%. ratingCount picks the placeholder
     * text and decides whether the count line shows. ratingDetail feeds the title lookup and the
     * chart.
     */
    fun render(star: Int, ratingCount: Long, ratingDetail: RatingDetail?) {
        // With no positive score, the placeholder replaces mRatingText.
        if (star <= 0) {
            mNoRatingText.text = if (ratingCount > 0) "评分不足" else "待评分"
            mNoRatingText.visibility = VISIBLE
            mRatingText.visibility = GONE
            (mNoRatingText.layoutParams as LayoutParams).apply {
                if (ratingCount > 0) {
                    topToTop = -1
                    bottomToBottom = -1
                    topToBottom = mRatingLabel.id
                    topMargin = dip(7)
                } else {
                    topToTop = mRatingStarView.id
                    bottomToBottom = mRatingStarView.id
                    topToBottom = -1
                    topMargin = dip(0)
                }
            }
        } else {
            mNoRatingText.visibility = GONE
            mRatingText.visibility = VISIBLE
            // Example: star 873 gives 87.3f, which formats to "87.3%". endIndex 5 then points at
            // the % sign, the only character the size span below changes.
            val scoreStr = String.format("%.1f%%", star / 10f)
            val builder = SpannableStringBuilder(scoreStr)
            val endIndex = builder.length - 1
            val ratingTextProperties = RatingTextProperties.of(star, ratingCount, ratingDetail)
            // This is true when no properties were found or the title is empty. The score then
            // becomes the large digit text in mRatingText, and the score beside the label is
            // hidden.
            if (ratingTextProperties?.title.isNullOrEmpty()) {
                builder.setSpan(AbsoluteSizeSpan(dip(18)),
                        endIndex, endIndex + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                mRatingScore.visibility = GONE
                mRatingText.isDigitText(true)
                mRatingText.setTitle(builder)
            } else {
                // A title exists, so the score moves beside the label with a 14dp % sign, and
                // mRatingText shows the title or its image. The !! cannot throw here because a
                // non-empty title implies non-null properties.
                builder.setSpan(AbsoluteSizeSpan(dip(14)),
                        endIndex, endIndex + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                mRatingScore.visibility = VISIBLE
                mRatingScore.text = builder
                mRatingText.isDigitText(false)
                mRatingText.render(ratingTextProperties!!)
                (mRatingStarView.layoutParams as ViewGroup.MarginLayoutParams).run {
                    leftMargin = dip(20)
                }
            }
        }
        // The count is formatted by WRUIUtil before the suffix is appended. With a zero or
        // negative count the line is hidden.
        if (ratingCount > 0) {
            mRatingCountText.visibility = VISIBLE
            mRatingCountText.text =
                TextUtils.concat(WRUIUtil.formatNumberToTenThousandWithDinMedium(ratingCount, true), "人点评")
        } else {
            mRatingCountText.visibility = GONE
        }
        // The chart is re-rendered only when the detail has at least one counted rating level;
        // otherwise it keeps its previous content.
        ratingDetail?.takeIf { it.allLevelRatingCount() > 0 }?.apply {
            mRatingStarView.render(this)
        }
    }
}
