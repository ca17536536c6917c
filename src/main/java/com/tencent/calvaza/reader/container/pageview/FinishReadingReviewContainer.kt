/*
 * Vertical LinearLayout that inflates its own content in every constructor; updateStyle shows each
 * separator only when the views it separates are visible. When only the rating bar is left,
 * padding drops to zero and the background turns transparent. Otherwise the sides get 20 dp of
 * padding and a background color from the theme. updateTheme reapplies the background from the
 * stored isOnlyShowRating flag and recolors both separators, so updateStyle has to run after
 * visibility changes for that flag to be current.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.tencent.calvaza.R
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.bindView

import com.tencent.calvaza.util.DensityUtil
import com.tencent.calvaza.util.TextViewStyles

open class FinishReadingReviewContainer : _QMUILinearLayout, ThemeViewInf {

    protected val mSeparator1View: View by bindView(R.id.a86)

    protected val mSeparator2View: View by bindView(R.id.a87)

    val mBookStarView: FinishReadingPageBookStarView by bindView(R.id.a82)

    val mReadingTopReview: FinishReadingPageTopReview by bindView(R.id.a89)

    val mReadingRatingBar: FinishReadingPageRateBar by bindView(R.id.a84)


    /**
     * Result of the last updateStyle call; updateTheme reads it so a theme change keeps the
     * transparent or colored background choice.
     */
    protected var isOnlyShowRating = false

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.ic, this)
        orientation = LinearLayout.VERTICAL
    }

    override fun getThemeViewId(): Int {
        return super.getThemeViewId()
    }

    override fun interceptTheme(theme: Int): Int {
        return super.interceptTheme(theme)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.ic, this)
        orientation = LinearLayout.VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        LayoutInflater.from(context).inflate(R.layout.ic, this)
        orientation = LinearLayout.VERTICAL

    }

    /**
     * True gives a transparent background; false uses the current theme's color looked up by
     * ThemeManager.
     */
    protected open fun updateBg(isTrans: Boolean) {
        if (isTrans) {
            TextViewStyles.applyBackground(this, Color.TRANSPARENT)
        } else {
            TextViewStyles.applyBackground(this, ThemeManager.getInstance().getColorInTheme(ThemeManager.getInstance().getCurrentThemeResId(), 1))
        }
    }

    open fun updateStyle() {
        // The top separator needs both the star view and the top review visible, while the bottom
        // one depends only on the rating bar.
        val hasTop = mBookStarView.visibility == View.VISIBLE && mReadingTopReview.visibility == View.VISIBLE
        mSeparator1View.visibility = when (hasTop) {
            false -> View.GONE
            true -> View.VISIBLE
        }

        val hasBottom = mReadingRatingBar.visibility == View.VISIBLE
        mSeparator2View.visibility = when (hasBottom) {
            false -> View.GONE
            true -> View.VISIBLE
        }

        // True only when the star view and top review are exactly GONE, since INVISIBLE does not
        // count, and the rating bar is VISIBLE.
        isOnlyShowRating = mBookStarView.visibility == View.GONE && mReadingTopReview.visibility == View.GONE && mReadingRatingBar.visibility == View.VISIBLE
        if (isOnlyShowRating) {
            setPadding(0, 0, 0, 0)
        } else {

            val margin = DensityUtil.dpToPx(context, 20)
            setPadding(margin, 0, DensityUtil.dpToPx(context, 20), 0)
        }
        updateBg(isOnlyShowRating)
    }
    override fun updateTheme(theme: Int) {
        super.updateTheme(theme)
        updateBg(isOnlyShowRating)
        val color = ThemeManager.getInstance().getColorInTheme(ThemeManager.getInstance().getCurrentThemeResId(), 11)
        mSeparator1View.setBackgroundColor(color)
        mSeparator2View.setBackgroundColor(color)
    }

}
