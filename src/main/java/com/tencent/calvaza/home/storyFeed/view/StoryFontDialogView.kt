/*
 * Builds a font size panel that fills its parent. A transparent weighted area at the top and a
 * close icon both call listener.onDismiss. Below them sits a white panel with a title bar and a
 * row of minus button, slider and plus button. The slider starts at the stored storyFontLevel, and
 * the buttons step its currentProgress. Progress reported through the QMUISlider.Callback updates
 * which buttons are enabled and schedules onFontSizeChange 200 ms later, replacing any call still
 * pending.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.util.QMUIWindowInsetHelper
import com.qmuiteam.qmui.widget.IWindowInsetLayout
import com.qmuiteam.qmui.widget.QMUISlider
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.storyFeed.util.FontChangePresenter
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar
import com.tencent.calvaza.ui.seekbar.WRMinusButton
import com.tencent.calvaza.ui.seekbar.WRPlusButton
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class StoryFontDialogView(context: Context) : _QMUILinearLayout(context), IWindowInsetLayout, QMUISlider.Callback {
    /**
     * Latest slider level from onProgressChange. setSizeProgressAction reads it when it runs, not
     * when it is posted.
     */
    private var toSetSizeProgress = 0
    // Debounces font size changes while the slider is moving
    private val setSizeProgressAction = Runnable {
        onFontSizeChange(toSetSizeProgress)
    }

    var listener: ActionListener? = null

    /**
     * Receives the slider level (0..tickCount), not the display size, which only feeds the thumb
     * text. It does nothing until a caller replaces it.
     */
    var onFontSizeChange: (Int) -> Unit = {}

    /**
     * These are assigned inside init; renderButton reads all three, so it must run only after the
     * plus button exists.
     */
    private lateinit var fontSizeMinusButton: WRMinusButton
    private lateinit var fontSizeRangeView: WRHighSeekBar
    private lateinit var fontSizePlusButton: WRPlusButton

    interface ActionListener {
        fun onDismiss()
    }

    init {
        fitsSystemWindows = true
        orientation = VERTICAL
        // This empty view has height 0 and weight 1, so it takes all height the panel leaves free,
        // and a tap on it dismisses.
        view {
            onClick {
                listener?.onDismiss()
            }
        }.lparams(matchParent, 0) {
            weight = 1f
        }
        ankoView({ _QMUILinearLayout(it) }, 0) {
            orientation = VERTICAL
            backgroundColor = Color.WHITE
            // Being clickable makes the panel consume its own touches.
            isClickable = true

            onlyShowTopDivider(0, 0, dimen(com.tencent.qbar.R.dimen.list_divider_height), ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
            val dialogBarHeight = dip(56)
            ankoView({ _QMUIFrameLayout(it) }, 0) {
                onlyShowBottomDivider(0, 0, dimen(com.tencent.qbar.R.dimen.list_divider_height), ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
                imageView {
                    setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_toolbar_dismiss))
                    background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
                    imageTintList = ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color)
                    gravity = Gravity.CENTER
                    scaleType = ImageView.ScaleType.CENTER
                    onClick {
                        listener?.onDismiss()
                    }
                    setPadding(dip(16), dip(16), dip(16), dip(16))
                }.lparams(wrapContent, wrapContent) {
                    gravity = Gravity.CENTER_VERTICAL
                }
                ankoView({ WRTextView(it) }, 0) {
                    text = "调节字体"
                    textSize = 16f
                    typeface = Typeface.DEFAULT_BOLD
                    textColor = Color.BLACK
                }.lparams {
                    gravity = Gravity.CENTER
                    bottomMargin = dip(2)
                }
            }.lparams(matchParent, dialogBarHeight)

            ankoView({ _QMUIConstraintLayout(it) }, 0) {
                // Both ids are generated up front because the slider's constraints name the plus
                // button before that button is created.
                val minusButtonViewId = QMUIViewHelper.generateViewId()
                val plusButtonViewId = QMUIViewHelper.generateViewId()
                fontSizeMinusButton = ankoView({ WRMinusButton(it) }, 0) {
                    id = minusButtonViewId
                    onClick {
                        // A click only moves the slider; enabled states and the font change follow
                        // from onProgressChange.
                        fontSizeRangeView.currentProgress--
                    }
                }.lparams {
                    leftToLeft = constraintParentId
                }
                // Width 0 with left and right constraints stretches the slider between the two
                // buttons, minus the 8dp margins.
                fontSizeRangeView = ankoView({ WRHighSeekBar(it) }, 0) {
                    barHeight = dip(32)
                    setLeftImageView(R.drawable.icon_slider_font_smaller)
                    setRightImageView(R.drawable.icon_slider_font_larger)
                    drawTick = true
                    thumbRender = { tickTextView: AppCompatTextView, progress: Int, _: Int ->
                        tickTextView.visibility = View.VISIBLE
                        tickTextView.text = FontChangePresenter.convertLevelToDisplaySize(progress).toString()
                    }
                    // Ticks count gaps between levels, so progress runs 0..fontSizeLevelCount-1.
                    // For example, with 5 levels tickCount is 4, and the plus button is disabled
                    // at progress 4.
                    tickCount = FontChangePresenter.fontSizeLevelCount - 1
                    currentProgress = AccountSettingManager.getInstance().storyFontLevel
                    // The callback is set after the stored level, so this view is not registered
                    // as the callback when the slider takes its starting value. The first
                    // onFontSizeChange comes only from a later change.
                    callback = this@StoryFontDialogView
                }.lparams(width = 0, height = wrapContent) {
                    horizontalMargin = dip(8)
                    leftToRight = minusButtonViewId
                    rightToLeft = plusButtonViewId
                }
                fontSizePlusButton = ankoView({ WRPlusButton(it) }, 0) {
                    id = plusButtonViewId
                    onClick {
                        fontSizeRangeView.currentProgress++
                    }
                }.lparams {
                    rightToRight = constraintParentId
                }
                // Gives the buttons their starting enabled state from the stored level, since
                // onProgressChange has not run yet.
                renderButton()
            }.lparams(matchParent, wrapContent) {
                horizontalMargin = dip(8)
                topMargin = dip(20)
                bottomMargin = dip(40)
            }
        }.lparams(matchParent, wrapContent)
    }

    private fun renderButton() {
        // Minus is off at the lowest level and plus at the highest (tickCount).
        fontSizeMinusButton.isEnabled = fontSizeRangeView.currentProgress != 0
        fontSizePlusButton.isEnabled = fontSizeRangeView.currentProgress != fontSizeRangeView.tickCount
    }

    override fun applySystemWindowInsets19(insets: Rect?): Boolean {
        return QMUIWindowInsetHelper.defaultApplySystemWindowInsets19(this, insets)
    }

    override fun applySystemWindowInsets21(insets: WindowInsetsCompat?): WindowInsetsCompat {
        return QMUIWindowInsetHelper.defaultApplySystemWindowInsets21(this, insets)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Asks for insets again once attached, so the QMUI apply methods above run with the real
        // window insets; fitsSystemWindows set in init lets them apply.
        ViewCompat.requestApplyInsets(this)
    }

    override fun onProgressChange(slider: QMUISlider, progress: Int, tickCount: Int, fromUser: Boolean) {
        // Reacts only to its own slider.
        if (slider == fontSizeRangeView) {
            toSetSizeProgress = progress
            // Cancelling before posting keeps at most one pending call. If progress goes 3, 4, 5
            // with less than 200 ms between changes, onFontSizeChange runs once with 5, 200 ms
            // after the last change.
            slider.removeCallbacks(setSizeProgressAction)
            slider.postDelayed(setSizeProgressAction, 200)
            // Button states update at once, without waiting for the delay.
            renderButton()
        }
    }

    /**
     * The remaining slider callbacks do nothing; font size changes come only through
     * onProgressChange.
     */
    override fun onLongTouch(slider: QMUISlider?, progress: Int, tickCount: Int) {}

    override fun onStartMoving(slider: QMUISlider?, progress: Int, tickCount: Int) {}

    override fun onStopMoving(slider: QMUISlider?, progress: Int, tickCount: Int) {

    }

    override fun onTouchDown(slider: QMUISlider?, progress: Int, tickCount: Int, hitThumb: Boolean) {}

    override fun onTouchUp(slider: QMUISlider?, progress: Int, tickCount: Int) {

    }
}
