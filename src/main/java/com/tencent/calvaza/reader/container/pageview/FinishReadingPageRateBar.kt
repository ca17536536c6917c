/*
 * Builds a row with a "轻点评分" prompt on the left and a star rating bar on the right, whose stars
 * respond to taps. Colors come from three sources: the current theme through updateTheme(), a
 * given resource through setColorRes(), or fixed fiction colors through updateColorForFiction().
 * Once the fiction call has been made, theme updates are ignored for good. Callers attach a
 * listener for rating changes and call reset() to clear the stars.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.R
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.WRRatingBar
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

class FinishReadingPageRateBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : _QMUILinearLayout(context, attrs), ThemeViewInf {

    private val mNormalDrawableRes = R.drawable.ic_star_normal
    private val mHighLightDrawableRes = R.drawable.ic_star_small

    private val mRatingText: TextView
    private val mRatingBar: WRRatingBar

    /**
     * Set only by updateColorForFiction() and never cleared, so after that call theme changes no
     * longer reach this view.
     */
    private var isInFiction = false

    init {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val verticalSpace = dip(18)
        setPadding(0, verticalSpace, 0, dip(18))

        // Width 0 with weight 1 lets the prompt take all the space the rating bar leaves, which
        // pushes the stars to the right end.
        mRatingText = textView {
            textColor = ThemeManager.getInstance().getColorInTheme(2131886081, 17)
            textSize = 14f
            text = "轻点评分"
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            }
        }
        // Stars can be selected by tapping but not dragged to a value.
        mRatingBar = WRRatingBar(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).also {
            it.setDrawables(R.drawable.ic_star_normal, R.drawable.ic_star_small)
            it.isUserSelectable = true
            it.isUserDraggable = false
            it.iconSpacing = it.dip(12)
            it.maxNumber = 100
            it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }.also { AnkoInternals.addView(this, it) }
    }

    /**
     * Clears the selection to zero stars.
     */
    fun reset() {
        mRatingBar.currentNumber = 0
    }

    fun setRatingBarChangedListener(listener: WRRatingBar.OnRatingChangedListener){
        mRatingBar.onRatingChangedListener = listener
    }

    /**
     * One color resource tints the prompt and both star states.
     */
    fun setColorRes(colorRes: Int) {
        mRatingText.textColor = ContextCompat.getColor(context, colorRes)
        mRatingBar.setDrawablesWithTintColorRes(mNormalDrawableRes, mHighLightDrawableRes, colorRes, colorRes)
    }

    fun updateColorForFiction() {
        isInFiction = true
        mRatingText.setTextColor(ContextCompat.getColor(context, R.color.reader_fiction_control_cate_text_color))
        val color = ContextCompat.getColor(context, R.color.reader_fiction_control_slide_progress)
        mRatingBar.setDrawablesWithTintColor(mNormalDrawableRes, mHighLightDrawableRes, color, color)
    }

    override fun getThemeViewId(): Int {
        return R.id.biz_reader_end_page_operator
    }

    /**
     * The early return also skips super.updateTheme(), so in fiction mode nothing theme-related
     * runs. Two theme colors are read with the arguments 17 and 0: the first goes to the text, the
     * second to both star states.
     */
    override fun updateTheme(themeCode: Int) {
        if (isInFiction) return
        super.updateTheme(themeCode)
        mRatingText.setTextColor(ThemeManager.getInstance().getColorInTheme(themeCode, 17))
        val color = ThemeManager.getInstance().getColorInTheme(themeCode, 0)
        mRatingBar.setDrawablesWithTintColor(mNormalDrawableRes, mHighLightDrawableRes, color, color)
    }

}
