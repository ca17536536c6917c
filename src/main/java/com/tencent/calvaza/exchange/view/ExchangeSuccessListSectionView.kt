/*
 * A horizontal row with one 14sp TextView used as a section heading; render only replaces its text
 * and may be called any number of times. Left and right padding share one dimension resource,
 * while top and bottom each use their own.
 */
package com.tencent.calvaza.exchange.view

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.ui._QMUILinearLayout
import D3.b_2
import D3.g_2
import E3.a_2

class ExchangeSuccessListSectionView(context: Context) : _QMUILinearLayout(context) {

    var mTextView: TextView

    init {
        orientation = HORIZONTAL
        setPadding(
            resources.getDimensionPixelSize(2131166491),
            resources.getDimensionPixelSize(2131166492),
            resources.getDimensionPixelSize(2131166491),
            resources.getDimensionPixelSize(2131166490))

        // The new TextView is attached to this row and kept in mTextView, so render can reach it
        // later.
        val textView = b_2.e().invoke(a_2.c(a_2.b(this), 0)) as TextView
        g_2.a(textView, ContextCompat.getColor(context, 2131099964))
        g_2.k(textView, ContextCompat.getColor(context, 2131099803))
        textView.textSize = 14f
        a_2.a(this, textView)
        textView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        mTextView = textView
    }

    fun render(charSequence: CharSequence) {
        mTextView.text = charSequence
    }
}
