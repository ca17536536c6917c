/*
 * Builds a horizontal row with a prompt label that fills the spare width and a tappable,
 * non-draggable rating bar. A confirmed rating goes to the Listener, and the bar clears itself
 * half a second later, so the row acts as a prompt rather than holding a score. The colour and
 * theme methods recolour the label and give both rating drawables one shared tint.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.R
import com.tencent.calvaza.reader.container.themeview._ThemeLinearLayout
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.WRRatingBar
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

class RatingItemView(context: Context, textSize: Float = 15.0f, mReaderColor: Int = 5) : _ThemeLinearLayout(context) {

    /**
     * Receives each confirmed rating; while null, confirmations are dropped.
     */
    var listener: Listener? = null
    private val text: TextView
    private val mRatingDrawableRes = R.drawable.icon_review_rating_unselected
    private val mRatingSelectedDrawableRes = R.drawable.icon_review_rating_selected
    /**
     * Colour key for the label; updateTheme reads this field, so a new value takes effect on the
     * next theme update.
     */
    var mReaderColor: Int = mReaderColor
    private val ratingBar: WRRatingBar

    interface Listener {
        fun onClickRating(number: Int)
    }

    init {
        setPadding(dip(26), dip(18), dip(20), dip(5))
        orientation = HORIZONTAL
        text = ankoView({ WRTextView(it) }, 0) {
            setText("轻点评分")
            setTextSize(textSize)
            textColor = ThemeManager.getInstance()
                    .getColorInTheme(ThemeManager.getInstance().currentThemeResId, mReaderColor)
        }.apply {
            // Width 0 with weight 1 lets the label take whatever width the rating bar leaves.
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
                gravity = Gravity.CENTER_VERTICAL
                // The 1dp upward nudge applies only at exactly the default size 15f.
                if (textSize == 15f) {
                    topMargin = this@RatingItemView.dip(-1)
                }
            }
        }
        ratingBar = ankoView({ WRRatingBar(it) }, 0) {
            // Values run from 0 to 100 in steps of 20, starting at 0.
            maxNumber = 100
            currentNumber = 0
            stepSize = 20
            setDrawables(mRatingDrawableRes, mRatingSelectedDrawableRes)
            iconSpacing = dip(12)
            setUserSelectable(true)
            setUserDraggable(false)
            onRatingChangedListener = object : WRRatingBar.OnRatingChangedListener {
                override fun onChangeConfirm(currentNumber: Int) {
                    listener?.onClickRating(currentNumber)
                    // Clear the selection shortly after the rating is confirmed
                    postDelayed({
                        // The qualified receiver makes the delayed reset act on the rating bar;
                        // the listener has already received the value, for example 60, before it
                        // drops back to 0.
                        this@ankoView.currentNumber = 0
                    }, 500)
                }

                override fun onRangeChanged(maxRange: Int) {
                }
            }
        }
    }

    fun changeColorForShortVideo() {
        text.textColor = ContextCompat.getColor(context, R.color.short_video_color_666666)
        val shortVideoLightGrayColor = ContextCompat.getColor(context, R.color.short_video_light_gray_color)
        // Both drawable states share the light grey tint, so selected and unselected icons differ
        // only by drawable.
        ratingBar.setDrawablesWithTintColor(mRatingDrawableRes, mRatingSelectedDrawableRes, shortVideoLightGrayColor, shortVideoLightGrayColor)
    }

    fun setContentColor(color: Int, colorInThemeWithoutRead: Int) {
        text.textColor = color
        ratingBar.setDrawablesWithTintColor(mRatingDrawableRes, mRatingSelectedDrawableRes, colorInThemeWithoutRead, colorInThemeWithoutRead)
    }

    fun setCurrentRating(rating: Int) {
        ratingBar.setCurrentNumberWithOutEvent(rating)
    }

    override fun updateTheme(theme: Int) {
        super.updateTheme(theme)
        text.textColor = ThemeManager.getInstance().getColorInTheme(theme, mReaderColor)
        // The tint comes from colour key 0 in the given theme while the label uses mReaderColor,
        // so the two can differ.
        val colorInTheme = ThemeManager.getInstance().getColorInTheme(theme, 0)
        ratingBar.setDrawablesWithTintColor(mRatingDrawableRes, mRatingSelectedDrawableRes, colorInTheme, colorInTheme)
    }
}
