/*
 * Builds a fixed, non-interactive block for a failed load of more reviews. It stacks a centered
 * label above a thin centered line in a vertical `LinearLayout`. Nothing in it changes after
 * construction.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

class ReaderPopupLoadMoreReviewErrorView(context: Context) : LinearLayout(context) {

    private val textView: TextView
    init {
        orientation = VERTICAL
        textView = TextView(context).apply {
            // The size is given in pixels from `dip(16)`. It scales with screen density but
            // ignores the system font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dip(16).toFloat())
            setTextColor(Color.BLACK)
            text = "重新加载"
        }
        addView(textView, LayoutParams(wrapContent, wrapContent).apply {
            gravity = Gravity.CENTER
        })
        // The divider is 64dp by 1dp, painted white, and centered under the label.
        addView(View(context).apply {
            setBackgroundColor(Color.WHITE)
        }, LayoutParams(dip(64), dip(1)).apply {
            gravity = Gravity.CENTER
        })
    }
}
