/*
 * WRSeekThumbView is a pill-shaped thumb that shows the progress and the total as "progress /
 * total" text centred inside it. It holds two round drawables: an outlined one for the normal
 * state and a filled one for the pressed state. onPress swaps them and inverts the text colour.
 * onMeasure keeps the corners at half the measured height, so the shape stays a pill at any size.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.qbar.R
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRUIHelper
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent
import java.util.Locale

@StabilityInferred(parameters = 0)
open class WRSeekThumbView(context: Context): QMUIFrameLayout(context), WRSeekBar.IThumbView {
    /**
     * Both backgrounds are built once in init and only swapped afterwards.
     */
    protected var normalBackground: QMUIRoundButtonDrawable
    protected var pressedBackground: QMUIRoundButtonDrawable
    protected val textView: WRTextView

    init {
        normalBackground = UIUtil.DrawableTools.getCommonThemeButtonBackgroundDrawable(Color.parseColor("#ffffff")).also {
            // Only the normal background gets a black stroke, the width of a list divider.
            it.setStrokeData(resources.getDimensionPixelSize(R.dimen.list_divider_height), ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black)))
            it.setIsRadiusAdjustBounds(false)
        }

        pressedBackground = UIUtil.DrawableTools.getCommonThemeButtonBackgroundDrawable(Color.parseColor("#000000")).also {
            it.setIsRadiusAdjustBounds(false)
        }

        // A single text child, centred, with font padding off so the text sits evenly in the pill.
        textView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            textColor = ContextCompat.getColor(context, R.color.black)
            typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")
            includeFontPadding = false
            textSize = WRUIHelper.textSize(context, 11f)
            layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER
            }
        }.also {
            AnkoInternals.addView(this, it)
        }

        // The thumb starts in the unpressed style.
        background = normalBackground
    }

    /**
     * 输入毫秒转化为00：00:00
     * */
    private fun costToStr(msArg: Long): String {
        // Negative input is treated as 0, and hours appear only when at least one has passed. For
        // example, 3725000 ms → 01:02:05 and 65000 ms → 01:05.
        val ms = if (msArg < 0) 0L else msArg
        val ss: Long = 1000
        val mi = ss * 60
        val hh = mi * 60

        val second = ms / ss % 60
        val minute = ms / mi % 60
        val hour = ms / hh

        return if (hour > 0) {
            String.format(Locale.CHINESE, "%02d:%02d:%02d", hour, minute, second)
        } else {
            String.format(Locale.CHINESE, "%02d:%02d", minute, second)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Half the measured height, e.g. 24 → 12, applied to both drawables so pressing does not
        // change the shape.
        setRadius(measuredHeight / 2)
        normalBackground.let {
            it.setCornerRadius(radius.toFloat())
        }
        pressedBackground.let {
            it.setCornerRadius(radius.toFloat())
        }
    }

    override fun onPress(pressed: Boolean) {
        // Pressed gives a black fill with white text, and released gives the outlined look with
        // black text.
        background = if (pressed) pressedBackground else normalBackground
        textView.textColor = ContextCompat.getColor(context, if (pressed) R.color.white else R.color.black)
    }

    override fun render(progress: Int, tickCount: Int) {
        // Both sides go through the same formatter, so the total uses the same format as the
        // progress.
        setText("${AudioUIHelper.formatAudioLength2(progress.toLong())} / ${AudioUIHelper.formatAudioLength2(tickCount.toLong())}")
    }

    fun setText(text: String) {
        textView.text = text
    }

    /**
     * Uses the interface default, so this thumb has no side margin.
     */
    override val leftRightMargin: Int
        get() = super<WRSeekBar.IThumbView>.leftRightMargin
}
