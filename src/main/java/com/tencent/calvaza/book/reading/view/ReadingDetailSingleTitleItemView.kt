/*
 * Renders a single timeline title row in detail mode. The review's type chooses between a
 * recommendation date and a reading start date. It does not call the base render; it sets the dot
 * and dash-line flags itself and writes the title text directly.
 */
package com.tencent.calvaza.book.reading.view

import android.content.Context
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.model.domain.Review
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

open class ReadingDetailSingleTitleItemView(context: Context) : ReadingDetailBaseItemView(context, ReadingDetailBaseItemView.Mode.Detail) {

    /**
     * Protected so subclasses can reach the title; it is assigned once in init.
     */
    protected val titleView: TextView
    init {
        dotTop = context.dip(4)
        // Right padding is zero, so the title's right margin supplies the right-hand spacing.
        setPadding(contentPaddingLeftInDetail, 0, 0, contentPaddingBottomInDetail)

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
    }

    override fun render(review: Review?) {
        // The dot and top flag are set before the null check. A null review still updates them but
        // leaves the title text and the bottom flag as they were after the previous call.
        dot = QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_dot_outline_blue)
        dashLineTopToTop = true
        if (review == null) {
            return
        }
        // Type -1 shows 推荐此书 (recommend this book) with the create time and turns the bottom dash
        // line on. Any other type shows 开始阅读 (start reading) with the start-reading time and turns
        // it off.
        if (review.type == -1) {
            dashLineBottomToBottom = true
            titleView.text = formatDINTypeFace("推荐此书 %s", formatDate(review.createTime))
        } else {
            dashLineBottomToBottom = false
            titleView.text = formatDINTypeFace("开始阅读 %s", formatDate(review.getStartReadingTime()))
        }
    }
}
