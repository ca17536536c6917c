/*
 * Builds a compact review row for a list: a gray title at the top left, a star rating bar placed
 * to its right, and two ellipsized review text blocks stacked below. The rating bar and both text
 * blocks position themselves against the title's generated id, so the title must exist before
 * them. The base class's render does the drawing, and this render then hides the second text block
 * and resets the dot and dash-line settings.
 */
package com.tencent.calvaza.book.reading.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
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

class ReadingListItemReviewView(context: Context, mode: ReadingDetailBaseItemView.Mode) : ReadingDetailBaseReviewItemView(context, mode) {

    init {
        // The left inset comes from contentPaddingLeftInList, not from a general left padding, and
        // there is no vertical padding, so the row's height is set only by its children and their
        // margins.
        setPadding(contentPaddingLeftInList, 0, contentPaddingRight, 0)
        titleView = ankoView({ WRTextView(it) }, 0) {
            // The rating bar and both text blocks constrain to this id. Without a generated id
            // their constraints would have nothing to attach to.
            id = QMUIViewHelper.generateViewId()
            setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_3))
            textSize = 14f
            layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
        ratingBar = ankoView({ WRRatingBar(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            // The bar starts with currentNumber equal to maxNumber, which is 100, and moves in
            // steps of 1.
            maxNumber = 100
            currentNumber = 100
            stepSize = 1
            setDrawablesWithTintColor(
                com.tencent.calvaza.eink.R.drawable.icon_star_reading_list,
                com.tencent.calvaza.eink.R.drawable.icon_star_reading_list_selected,
                ContextCompat.getColor(context, R.color.config_color_separator_lighten),
                ContextCompat.getColor(context, R.color.config_color_gray_1)
            )
            setIconSpacing(dip(1))
            userSelectable = false
            layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToRight = titleView.id
                leftMargin = dip(4)
                topToTop = titleView.id
                // The bar is tied to both the top and bottom of the title, which centers it
                // vertically on the title line.
                bottomToBottom = titleView.id
            }
        }
        reviewContentView = ankoView({ EmojiconTextView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            textSize = 13f
            textColor = ContextCompat.getColor(context, R.color.config_color_gray_5)
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setLineSpacing(dip(3).toFloat(), 1f)
            // A width of 0 with both left and right constraints makes the text stretch from the
            // title's left edge to the parent's right edge. The view needs that fixed width so the
            // two-line limit and end ellipsis can apply.
            layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                leftToLeft = titleView.id
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                topToBottom = titleView.id
                topMargin = dip(4)
            }
        }
        // No id is generated here because no other view constrains to this one.
        reviewAbstContentView = ankoView({ EmojiconTextView(it) }, 0) {
            textSize = 13f
            textColor = ContextCompat.getColor(context, R.color.config_color_gray_5)
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setLineSpacing(dip(3).toFloat(), 1f)
            layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                leftToLeft = titleView.id
                // Unlike the block above, this one is bounded on the right by the title's right
                // edge, so its width follows the title's width.
                rightToRight = titleView.id
                topToBottom = reviewContentView.id
                topMargin = dip(6)
            }
        }
    }

    override fun render(review: Review?) {
        super.render(review)
        // These assignments run after super.render, so they replace any value the base render left
        // in these fields.
        reviewAbstContentView.visibility = View.GONE
        dot = null
        dashLineTopToTop = false
        dashLineBottomToBottom = false
    }
}
