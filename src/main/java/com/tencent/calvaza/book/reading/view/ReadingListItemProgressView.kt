/*
 * Builds the compact list-mode progress row: a 14sp line, a 4dp progress bar and a 13sp line,
 * stacked top to bottom at full width. Its render takes an extra hasNext flag. After the base
 * render, it clears the dot and both dash-line flags and sets the bottom padding, so only a row
 * followed by another row keeps a gap below it.
 */
package com.tencent.calvaza.book.reading.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.model.domain.Review
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class ReadingListItemProgressView(context: Context, mode: ReadingDetailBaseItemView.Mode) : ReadingDetailBaseProgressItemView(context, mode) {
    /**
     * A 12dp gap under a row that has a following row. init uses it too, so a fresh view starts
     * out as if hasNext were true.
     */
    private val paddingBottomWhenHasNext = context.dip(12)

    init {
        // Uses the list left inset rather than the detail inset used by the detail-mode rows.
        setPadding(contentPaddingLeftInList, 0, contentPaddingRight, paddingBottomWhenHasNext)

        line1 = ankoView({ WRTextView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            textSize = 14f
            textColor = ContextCompat.getColor(context, R.color.config_color_gray_3)
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                leftToLeft = PARENT_ID
                topToTop = PARENT_ID
                rightToRight = PARENT_ID
            }
        }

        // Inflated without attaching, so addView below attaches it once with constraint params.
        progressBar = LayoutInflater.from(context).inflate(com.tencent.calvaza.eink.R.layout.progressbar_horizontal, this, false) as ProgressBar
        progressBar.id = QMUIViewHelper.generateViewId()
        with(progressBar) {
            // Progress values are on a 0..100 scale.
            max = 100
        }
        addView(progressBar, ConstraintLayout.LayoutParams(matchParent, context.dip(4)).apply {
            leftToLeft = line1.id
            rightToRight = PARENT_ID
            topToBottom = line1.id
            topMargin = context.dip(6)
        })

        line2 = ankoView({ WRTextView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            textSize = 13f
            textColor = ContextCompat.getColor(context, R.color.config_color_gray_5)
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                leftToLeft = line1.id
                rightToRight = PARENT_ID
                topToBottom = progressBar.id
                topMargin = context.dip(6)
            }
        }
    }

    /**
     * This is an overload, not an override. Calling the one-argument render skips the flag resets
     * and the padding update below.
     */
    fun render(review: Review?, hasNext: Boolean) {
        super.render(review)
        // A null review returns right after the base render, leaving the dot, flags and padding
        // from the previous call.
        if (review == null) {
            return
        }
        dot = null
        dashLineTopToTop = false
        dashLineBottomToBottom = false
        // For example, hasNext true keeps 12dp of bottom padding, while false sets it to 0. The
        // other three sides keep their current values.
        setPadding(paddingLeft, paddingTop, paddingRight, if (hasNext) paddingBottomWhenHasNext else 0)
    }
}
