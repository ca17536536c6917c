/*
 * Shows a single-line, end-ellipsized WRQQFaceView followed directly by a single-line "more"
 * TextView in a horizontal row. The constructor adds moreTv first and mainTv second, and onLayout
 * walks the children backwards, so mainTv is placed at the left and moreTv right after it. Text
 * size, typeface and colours are copied to both views, and the getters read them back from moreTv.
 * The addView overloads are marked deprecated with a warning but still add the view.
 */
package com.tencent.calvaza.ui.emojicon

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.qqface.WRQQFaceView

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

/**
 * Single-line text that is ellipsized at the end, followed by a "more" text.
 */
class EllipsizeTextView : _QMUILinearLayout {
    /**
     * Source of truth for the size, typeface and colour getters.
     */
    private val moreTv: TextView
    internal val mainTv: WRQQFaceView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        moreTv = textView {
            singleLine = true
        }

        // Added second, so it has child index 1 and is laid out first, at the left.
        mainTv = ankoView({ WRQQFaceView(it) }, theme = 0) {
            setSingleLine(true)
            setEllipsize(TextUtils.TruncateAt.END)
        }

        orientation = HORIZONTAL
    }

    /**
     * Uses the widths from the LinearLayout measure pass. For example, with paddingLeft 10 and
     * mainTv 200 px wide, mainTv spans 10 to 210 and moreTv starts at 210.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Children are placed left to right in reverse order of addition: main text, then "more" text
        var startX = paddingLeft

        val childCount = childCount
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            child.layout(startX, paddingTop,
                    startX + child.measuredWidth, paddingTop + child.measuredHeight)
            startX += child.measuredWidth
        }
    }

    /**
     * Runs action on moreTv through FontSizeManager, then copies moreTv's resulting text size in
     * pixels to mainTv's paint so both texts match.
     */
    fun fontAdaptive(action: (TextView) -> Unit) {
        FontSizeManager.fontAdaptive(moreTv) {
            action(this)
            mainTv.paint.textSize = this.textSize
        }
    }

    /**
     * The setter passes value to TextView.setTextSize, which treats it as sp, then copies moreTv's
     * pixel size to mainTv's paint; the getter returns that pixel size.
     */
    var textSize: Float
        get() = moreTv.textSize
        set(value) {
            moreTv.textSize = value
            mainTv.paint.textSize = moreTv.textSize
        }
    var moreText: CharSequence?
        get() = moreTv.text
        set(value) { moreTv.text = value }

    /**
     * The truncated main text lives in mainTv, while moreText stays fully visible in moreTv.
     */
    var text: CharSequence?
        get() = mainTv.text
        set(value) = mainTv.setText(value)

    var typeface: Typeface?
        get() = moreTv.typeface
        set(value) {
            mainTv.setTypeface(value)
            moreTv.typeface = value
        }

    var textColor: Int
        get() = moreTv.currentTextColor
        set(value) {
            mainTv.setTextColor(value)
            moreTv.textColor = value
        }

    var textColors: ColorStateList?
        get() = moreTv.textColors
        set(value) {
            mainTv.setTextColor(value)
            moreTv.setTextColor(value)
        }

    /**
     * A view added through any of these overloads gets the highest child index, so onLayout would
     * place it leftmost, before mainTv.
     */
    @Deprecated(level = DeprecationLevel.WARNING, message = "不支持添加view，请不要使用")
    override fun addView(child: View?) {
        super.addView(child)
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "不支持添加view，请不要使用")
    override fun addView(child: View?, index: Int) {
        super.addView(child, index)
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "不支持添加view，请不要使用")
    override fun addView(child: View?, width: Int, height: Int) {
        super.addView(child, width, height)
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "不支持添加view，请不要使用")
    override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        super.addView(child, params)
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "不支持添加view，请不要使用")
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
    }
}
