/*
 * Builds the detail-mode progress row as a ConstraintLayout stack of a 15sp title line, a 4dp
 * horizontal progress bar and a 14sp secondary line. Each view is pinned under the previous one
 * and stretched to the right edge. The init block only creates the views and assigns them to the
 * base-class fields line1, progressBar and line2. render lets the base class run first and then
 * fixes both dash-line flags.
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
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

class ReadingDetailProgressItemView(context: Context, mode: ReadingDetailBaseItemView.Mode) : ReadingDetailBaseProgressItemView(context, mode) {
    init {
        dotTop = context.dip(5)
        dotLeft = context.dip(20)
        // Right padding is applied on the container, so the zero-width children stop short of the
        // right edge without needing margins of their own.
        setPadding(contentPaddingLeftInDetail, 0, contentPaddingRight, contentPaddingBottomInDetail)

        line1 = ankoView({ WRTextView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            textSize = 15f
            textColor = ContextCompat.getColor(context, R.color.config_color_gray_0)
        }.apply {
            // Width 0 with both left and right constraints means match-constraints, so the line
            // fills the padded width and wraps long text instead of growing past it.
            layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                topToTop = PARENT_ID
                leftToLeft = PARENT_ID
                rightToRight = PARENT_ID
            }
        }

        // Inflated without attaching, so that addView below attaches it exactly once, with the
        // constraint layout params built here.
        progressBar = LayoutInflater.from(context).inflate(com.tencent.calvaza.eink.R.layout.progressbar_horizontal, this, false) as ProgressBar
        progressBar.id = QMUIViewHelper.generateViewId()
        with(progressBar) {
            id = QMUIViewHelper.generateViewId()
            // Progress values are on a 0..100 scale.
            max = 100
        }
        // The bar sits 8dp under line1, is 4dp tall and spans from line1's left edge to the
        // parent's right edge.
        addView(progressBar, ConstraintLayout.LayoutParams(0, context.dip(4)).apply {
            leftToLeft = line1.id
            rightToRight = PARENT_ID
            topToBottom = line1.id
            topMargin = context.dip(8)
        })

        line2 = ankoView({ WRTextView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            textSize = 14f
            textColor = ContextCompat.getColor(context, R.color.config_color_gray_3)
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(0, wrapContent).apply {
                leftToLeft = line1.id
                topToBottom = progressBar.id
                topMargin = context.dip(8)
                rightToRight = line1.id
            }
        }
    }

    override fun render(review: Review?) {
        super.render(review)
        // Both flags are set after super.render, so these values take precedence over any the base
        // class assigned.
        dashLineTopToTop = false
        dashLineBottomToBottom = true
    }
}
