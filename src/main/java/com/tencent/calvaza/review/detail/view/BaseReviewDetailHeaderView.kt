/*
 * Base class for review-detail headers: a vertical LinearLayout with no side padding, whose top
 * and bottom padding come from two overridable hooks. Subclasses fill it through render, which
 * must also handle a null review.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui._QMUILinearLayout

@StabilityInferred(parameters = 0)
abstract class BaseReviewDetailHeaderView(context: Context, attrs: AttributeSet? = null) : _QMUILinearLayout(context, attrs) {
    abstract fun render(review: ReviewWithExtra?)

    init {
        setPadding(0,paddingTop(),0,paddingBottom())
        orientation = LinearLayout.VERTICAL
    }

    /**
     * init calls this hook, so an override runs before the subclass's own properties are
     * initialized and must not read them.
     */
    protected open fun paddingBottom() = QMUIDisplayHelper.dp2px(context, 22)

    protected open fun paddingTop() = resources.getDimensionPixelSize(R.dimen.review_detail_padding_top)
}
