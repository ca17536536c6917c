/*
 * Builds a full-width e-ink reader button with a black border and rounded corners, holding one
 * bold, centred title, and on click calls popMyself on the PopCurrentFragmentWatcher taken from
 * Watchers. All setup runs in the init block, so each of the three constructors gets the same
 * look, size and click handling. The layout params set here carry a bigger minimum height and top
 * margin on large devices, and a parent that replaces them loses both values.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.qbar.R
import com.tencent.calvaza.commonwatcher.PopCurrentFragmentWatcher
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.isLargeDevice
import moai.core.watcher.Watchers
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class FinishReadingButton : _QMUILinearLayout {

    /**
     * Set once in init and never reassigned after that.
     */
    private val mTitleView: WRTextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        verticalPadding = dip(8)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setChangeAlphaWhenPress(false)
        setBorderWidth(dip(1))
        setBorderColor(Color.BLACK)
        radius = dip(12)
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        // Added as the only child and given lparams that fill the width and wrap the text height.
        // Its text size follows FontSizeManager's adaptive scaling from a base of 18.
        mTitleView = ankoView({ WRTextView(it) }, 0) {
            text = context.getString(com.tencent.calvaza.eink.R.string.quit_reading_button)
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(18F)
            }
            typeface = Typeface.DEFAULT_BOLD
        }.lparams(matchParent,
                wrapContent)
        layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
            // Example: on a large device the minimum height is dip(56) and the top margin dip(18);
            // otherwise they are dip(48) and dip(13).
            minimumHeight = dip(if (resources.isLargeDevice()) 56 else 48)
            topMargin = dip(if (resources.isLargeDevice()) 18 else 13)
        }
        onClick {
            // The watcher is looked up again on each click, not kept in a field.
            val watcher: PopCurrentFragmentWatcher = Watchers.of(PopCurrentFragmentWatcher::class.java)
            watcher.popMyself()
        }
    }
}
