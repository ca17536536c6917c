/*
 * Draws a bordered hint made of an icon followed by a line of text, keeps both in step with the
 * tips and drawableId properties, and can fade itself out. Both setters lead to setTipText, which
 * writes the text and rebuilds the icon's state drawable from the current resource ID. Touch
 * handling is split in two: interceptTouch answers whether an event falls on the visible hint, and
 * onLogicTouchEvent makes the same test before handing the event to the normal view dispatch and
 * claiming it.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import kotlin.jvm.JvmOverloads
import kotlin.math.roundToInt
import org.jetbrains.anko.imageView
import org.jetbrains.anko.wrapContent

open class ReaderBottomTipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : _QMUILinearLayout(context, attrs, defStyleAttr), TouchInterface {

    /**
     * Bottom padding in pixels (8dp), set once in init and exposed so callers can read it.
     */
    val containerPaddingBottom: Int

    private val mSlideTipsLeftView: ImageView

    val mSlideTipsView: TextView

    /**
     * Reports the size in pixels, as TextView.getTextSize does, although init sets it through the
     * sp-based setter.
     */
    val textSize: Float
        get() = mSlideTipsView.textSize

    /**
     * 展示的文案提示
     */
    var tips = "上滑显示工具栏"
        /**
         * Renames the JVM setter so it does not clash with the explicit setTips(String) below;
         * each assignment also keeps the accessibility description equal to the tip.
         */
        @JvmName("setTipsProperty")
        set(value) {
            field = value
            contentDescription = value
            setTipText()
        }

    /** The call form of [tips], as `setTips("...")`. */
    fun setTips(value: String) {
        // Goes through the property setter, so the description, text and icon all refresh.
        tips = value
    }

    /**
     * 展示的图标资源 ID
     */
    var drawableId = R.drawable.icon_up_arrow
        set(value) {
            // The field must be stored first, because setTipText reads the property back to build
            // the icon.
            field = value
            setTipText()
        }

    /**
     * tips and drawableId are initialised above without running their setters, so the text stays
     * empty until setTipText runs at the end of this block.
     */
    init {
        orientation = HORIZONTAL
        contentDescription = tips
        radius = -1
        gravity = Gravity.CENTER_VERTICAL
        // Stored before use because the same value is also the bottom padding: 8dp on left, top
        // and bottom, 12dp on the right.
        containerPaddingBottom = dip(8)
        setPadding(dip(8), dip(8), dip(12), containerPaddingBottom)
        // Anko's imageView adds the icon to this layout at once, so it becomes the first child and
        // sits left of the text added below.
        mSlideTipsLeftView = imageView {
            val normal = Drawables.getDrawable(this.context, drawableId)!!
            val selected = Drawables.getDrawable(this.context, drawableId, android.R.color.white)
            // mutate gives this copy its own state, so the alpha below does not dim other
            // drawables loaded from the same resource; 255 × 0.5 = 127.5 rounds to 128.
            val disable = Drawables.getDrawable(this.context, drawableId)!!.mutate().apply {
                val alpha = (255 * 0.5).roundToInt()
                setAlpha(alpha)
            }
            // StateListDrawable uses the first entry that matches, so disabled wins over pressed,
            // and the empty state set, which matches anything, must come last.
            setImageDrawable(StateListDrawable().apply {
                addState(intArrayOf(-android.R.attr.state_enabled), disable) // 未启用状态
                addState(intArrayOf(android.R.attr.state_pressed), selected) // 按压状态
                addState(intArrayOf(), normal)
            })
        }
        mSlideTipsView = WRTextView(context).apply {
            textSize = FontSizeManager.toFontSize(13f)
            // A colour state list, so the text colour can follow view state the way the icon does.
            setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftMargin = dip(2)
            }
        }
        addView(mSlideTipsView)
        setTipText()
        val borderWidth = dimen(com.tencent.qbar.R.dimen.border_width)
        setBorderWidth(borderWidth)
        setBorderColor(Color.BLACK) // 设置边框
        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
    }

    /**
     * Called from both setters and from init; rebuilds all three icon states from the current
     * drawableId each time, since drawables built earlier hold the old resource.
     */
    private fun setTipText() {
        mSlideTipsView.text = tips
        val imageView = mSlideTipsLeftView
        val drawableId = drawableId
        val normal = Drawables.getDrawable(imageView.context, drawableId)!!
        val selected = Drawables.getDrawable(imageView.context, drawableId, android.R.color.white)
        val disable = Drawables.getDrawable(imageView.context, drawableId)!!.mutate().apply {
            val alpha = (255 * 0.5).roundToInt()
            setAlpha(alpha)
        }
        imageView.setImageDrawable(StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), disable) // 未启用状态
            addState(intArrayOf(android.R.attr.state_pressed), selected) // 按压状态
            addState(intArrayOf(), normal)
        })
    }

    /**
     * Fades the shown tip out, then hides it (GONE) at full opacity again, ready for its next
     * showing. A hidden tip stays as it is.
     */
    fun fadeOutSlideTipView() {
        // Returns at once when not VISIBLE, so an invisible or gone tip is never animated.
        if (visibility != View.VISIBLE) return
        // Cancelling drops an earlier fade without running its end action; the new fade then
        // starts from whatever alpha is current.
        animate().cancel()
        // The end action runs only when the fade finishes normally; resetting alpha to 1 there
        // means the next time the view is made visible it is fully opaque.
        animate().alpha(0f).setDuration(FADE_OUT_DURATION).withEndAction {
            visibility = View.GONE
            alpha = 1f
        }.start()
    }

    /**
     * Inclusive ranges on truncated coordinates: with width 200, x = 200.0, x = 200.9 and x = -0.5
     * (truncated to 0) all count as inside, while x = 201.0 does not.
     */
    override fun interceptTouch(ev: MotionEvent): Boolean =
            visibility == View.VISIBLE && ev.x.toInt() in 0..width && ev.y.toInt() in 0..height

    /**
     * Same hit test as interceptTouch; a hit goes through the ordinary ViewGroup dispatch and is
     * reported handled whatever that dispatch returns, while a miss returns false without reaching
     * the children.
     */
    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        return if (visibility == View.VISIBLE && ev.x.toInt() in 0..width && ev.y.toInt() in 0..height) {
            super.dispatchTouchEvent(ev)
            true
        } else false
    }


    companion object {
        /**
         * Length of the fade in milliseconds.
         */
        private const val FADE_OUT_DURATION = 300L
    }
}
