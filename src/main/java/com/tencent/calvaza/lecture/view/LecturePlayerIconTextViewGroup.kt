/*
 * Linear layout whose width is always forced. onMeasure passes an EXACTLY spec of h.b(context, 48)
 * as the width and keeps the caller's height spec. After the normal layout, onLayout moves each
 * TextView child with non-blank text so it is centered horizontally and placed just below the
 * first child. Children that are not text views, or have blank text, keep their normal layout.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.ui._WRLinearLayout
import org.jetbrains.anko.g_2

class LecturePlayerIconTextViewGroup(context: Context) : _WRLinearLayout(context), g_2 {
    override val loggerTag: String
        get() = h.a(this)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)

            if (child !is TextView) {
                continue
            }

            val text = child.text
            if (text.isNullOrBlank()) {
                continue
            }

            val childWidth = child.measuredWidth
            // Centering example: measuredWidth 100 and childWidth 40 give left 30 and right 70.
            val left = (measuredWidth - childWidth) / 2
            // The top depends on the first child's bottom from the normal layout pass, so
            // super.onLayout must run first.
            val top = getChildAt(0).bottom + h.b(context, 2)
            val right = left + childWidth
            val bottom = top + child.measuredHeight

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                val message = "morgan ${child.text} childWidth: $childWidth, position, left: $left , top: $top, right: $right, bottom: $bottom"
                message.toString()
            }

            child.layout(left, top, right, bottom)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = h.b(context, 48)

        // The variable is called height, but it is used as the width spec.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
                heightMeasureSpec)
    }
}
