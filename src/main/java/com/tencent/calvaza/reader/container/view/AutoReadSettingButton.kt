/*
 * Builds a row with a settings icon and a bold label for auto page turning, and lets the reader's
 * own touch pipeline drive it through TouchInterface instead of normal view dispatch.
 * interceptTouch claims a touch when the view is visible and the point lies inside its bounds.
 * onLogicTouchEvent replays that touch through standard dispatch so the pressed state updates, and
 * cancel clears any leftover press. The highlight flag is read from the account settings once at
 * construction, and the stored setting is then cleared, so only the first button built after it
 * was set sees it as true.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.skin.QMUISkinHelper
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent
import kotlin.math.roundToInt

class AutoReadSettingButton : QMUILinearLayout, TouchInterface {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Copy of the stored highlight setting, taken in init and set to false once the button is
     * hidden.
     */
    private var highLightTip: Boolean
    private val icon: ImageView = ImageView(context).apply {
        val normalImage = Drawables.getDrawable(context, R.drawable.icon_reader_autoread_setting)!!
        val pressImage = Drawables.getDrawable(context, R.drawable.icon_reader_autoread_setting, android.R.color.white)
        val disabledImage = Drawables.getDrawable(context, R.drawable.icon_reader_autoread_setting)!!.mutate().apply {
            // Half opacity: 255 * 0.5 = 127.5, rounded to 128; mutate() keeps this alpha change
            // from reaching other users of the same drawable.
            alpha = (255 * 0.5).roundToInt()
        }
        setImageDrawable(StateListDrawable().apply {
            // StateListDrawable uses the first entry whose states match, so disabled is checked
            // before pressed, and the empty set, which matches everything, must come last.
            addState(intArrayOf(-android.R.attr.state_enabled), disabledImage)
            addState(intArrayOf(android.R.attr.state_pressed), pressImage)
            addState(intArrayOf(), normalImage)
        })
    }

    private val text: WRTextView = WRTextView(context).apply {
        text = "自动翻页设置"

        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)

        typeface = Typeface.DEFAULT_BOLD
        setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
    }

    init {
        highLightTip = AccountSettingManager.getInstance().autoReadHighLightTipColor

        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        orientation = HORIZONTAL

        setPadding(dip(14), 0, dip(14), 0)
        addView(icon, LinearLayout.LayoutParams(dip(16), dip(16)).apply { gravity = Gravity.CENTER_VERTICAL })

        addView(text, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            gravity = Gravity.CENTER_VERTICAL
            leftMargin = dip(4)
        })

        radius = -1
        // Reset right after reading, so the stored flag is used up by this instance and later
        // buttons start with false.
        AccountSettingManager.getInstance().autoReadHighLightTipColor = false

        setBorderWidth(dip(1))
        setBorderColor(ContextCompat.getColor(context, R.color.config_color_25_pure_black))

    }


    override fun interceptTouch(ev: MotionEvent): Boolean {
        // The bounds test is inclusive on both ends, so a touch at exactly x == width or y ==
        // height still counts.
        return visibility == View.VISIBLE
                && ev.x.toInt() in 0..width
                && ev.y.toInt() in 0..height
    }

    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        val superResult = if (visibility == View.VISIBLE
                && ev.x.toInt() in 0..width
                && ev.y.toInt() in 0..height) {
            // Replays the event through normal dispatch so pressed state and click handling run;
            // its return value is ignored and the touch is reported as consumed.
            super.dispatchTouchEvent(ev)
            true
        } else {
            false
        }
        return superResult
    }
    override fun cancel() {
        // Clears the pressed state after the interface's default cancel, so icon and text don't
        // stay in their pressed look when the gesture is taken away.
        super<TouchInterface>.cancel()
        if (isPressed) {
            isPressed = false
        }
    }


    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility != View.VISIBLE) {
            highLightTip = false
            // Re-applies the skin to this view once the flag has been cleared.
            QMUISkinHelper.refreshViewSkin(this)
        }
    }
}
