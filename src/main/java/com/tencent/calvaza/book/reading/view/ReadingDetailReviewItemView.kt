/*
 * Builds the detail-mode review row as a vertical stack. A link-colored 13sp title runs across the
 * top, with a read-only star rating bar under it. Below come the review text, clipped to six
 * lines, and an abstract clipped to two lines. Every view after the title is anchored to the
 * title's left and right edges and placed below the previous view. The views are stored in
 * base-class fields. render lets the base class run first, then sets the outline dot and both
 * dash-line flags.
 */
package com.tencent.calvaza.book.reading.view

import android.content.Context
import android.text.TextUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.model.domain.Review
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.WRRatingBar
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class ReadingDetailReviewItemView(context: Context, mode: ReadingDetailBaseItemView.Mode) : ReadingDetailBaseReviewItemView(context, mode) {
    init {
        dotTop = context.dip(4)
        dotLeft = context.dip(20)
        // Right padding is zero here, so the title carries the right spacing as a margin, and the
        // views below inherit it through their left and right constraints on the title.
        setPadding(contentPaddingLeftInDetail, 0, 0, contentPaddingBottomInDetail)
        changeAlphaWhenPress = true

        // The title is the horizontal anchor for every other view in this row, so it needs a
        // generated id before they are constrained to it.
        titleView = ankoView({ WRTextView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            textColor = ContextCompat.getColor(context, R.color.text_link_lighten_normal)
            textSize = 13f
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                leftToLeft = PARENT_ID
                rightToRight = PARENT_ID
                rightMargin = contentPaddingRight
                topToTop = PARENT_ID
            }
        }

        ratingBar = ankoView({ WRRatingBar(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            // The bar starts at 100 of 100 in whole-number steps, and isUserSelectable is turned
            // off below.
            maxNumber = 100
            currentNumber = 100
            stepSize = 1
            setDrawablesWithTintColor(
                    com.tencent.calvaza.eink.R.drawable.icon_star_reading_detail,
                    com.tencent.calvaza.eink.R.drawable.icon_star_reading_detail_selected,
                    ContextCompat.getColor(context, R.color.config_color_separator_lighten),
                    ContextCompat.getColor(context, R.color.config_color_gray_1))
            // The spacing uses the view's own dip here, while the other sizes go through
            // context.dip; both convert dp to pixels.
            iconSpacing = dip(2)
            isUserSelectable = false
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToLeft = titleView.id
                topToBottom = titleView.id
                topMargin = context.dip(5)
            }
        }

        // Long reviews are cut at six lines with a trailing ellipsis, and 5dp of extra spacing is
        // added between lines at multiplier 1.
        reviewContentView = ankoView({ EmojiconTextView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            textSize = 16f
            textColor = ContextCompat.getColor(context, R.color.config_color_gray_0)
            maxLines = 6
            ellipsize = TextUtils.TruncateAt.END
            setLineSpacing(dip(5).toFloat(), 1f)
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                leftToLeft = titleView.id
                rightToRight = titleView.id
                topToBottom = ratingBar.id
                topMargin = context.dip(6)
            }
        }

        // This view gets no generated id. Nothing here anchors to it because it is the last view
        // in the stack.
        reviewAbstContentView = ankoView({ EmojiconTextView(it) }, 0) {
            textSize = 14f
            textColor = ContextCompat.getColor(context, R.color.config_color_gray_5)
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setLineSpacing(dip(4).toFloat(), 1f)
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                leftToLeft = titleView.id
                rightToRight = titleView.id
                topToBottom = reviewContentView.id
                topMargin = context.dip(6)
            }
        }
    }

    override fun render(review: Review?) {
        super.render(review)
        // The dot and both dash-line flags are set after super.render, so they take precedence
        // over any values the base class assigned. The drawable is fetched anew on every call.
        dot = QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_dot_outline_blue)
        dashLineTopToTop = true
        dashLineBottomToBottom = true
    }
}
