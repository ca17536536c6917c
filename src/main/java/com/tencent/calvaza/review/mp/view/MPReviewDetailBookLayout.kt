/*
 * Wraps a ReviewDetailBookLayout as a bordered, shadowed card with left, top and right margins and
 * an optional bottom gap. The inner layout is created along with this view, styled in init and
 * added as its only child. render passes the book to it and switches the bottom margin. Click
 * listeners set on this container are forwarded to the inner card.
 */
package com.tencent.calvaza.review.mp.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.review.detail.view.ReviewDetailBookLayout
import com.tencent.calvaza.ui.UIGlobal

import org.jetbrains.anko.dip

@StabilityInferred(parameters = 0)
class MPReviewDetailBookLayout(context: Context) : QMUILinearLayout(context) {
    private val mHorizontalMargin = resources.getDimensionPixelOffset(R.dimen.review_detail_padding_horizontal)
    /**
     * The bottom gap of 35 dp is applied only when render is asked for it.
     */
    private val mBottomMargin = context.dip(35)
    private val mMainLayout: ReviewDetailBookLayout = ReviewDetailBookLayout(context)

    init {
        clipToPadding = false
        clipChildren = false

        mMainLayout.run {
            setBackgroundColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.app_bg))
            setBorderWidth(1)
            // The setRadius call below sets the radius again after this one, to
            // common_card_radius.
            setRadiusAndShadow(
                context.dip(3),
                context.dip(UIGlobal.sShadowElevation),
                0.05f
            )
            setBorderColor(ContextCompat.getColor(context, com.tencent.weread.qr.R.color.config_color_separator))
            setShowBorderOnlyBeforeL(false)
            setRadius(resources.getDimensionPixelOffset(R.dimen.common_card_radius))
            // Clears the inner layout's padding so its content sits directly against the card
            // border.
            setPadding(0, 0, 0, 0)
            setCoverSize(
                resources.getDimensionPixelOffset(com.tencent.weread.qr.R.dimen.book_cover_width_in_list),
                resources.getDimensionPixelOffset(com.tencent.weread.qr.R.dimen.book_cover_height_in_list)
            )
        }

        // The same horizontal padding value is used as the left, top and right margin; the bottom
        // margin starts at 0 and only render changes it.
        addView(mMainLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(
                mHorizontalMargin,
                mHorizontalMargin,
                mHorizontalMargin,
                0
            )
        })
    }

    fun render(book: Book, addBottomMargin: Boolean) {
        mMainLayout.render(book)
        (mMainLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
            bottomMargin = if (addBottomMargin) mBottomMargin else 0
        }
    }

    /**
     * The listener goes to the inner card, so a tap on the surrounding margin does not trigger it.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        mMainLayout.setOnClickListener(l)
    }
}
