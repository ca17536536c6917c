/*
 * Sets a text view's size to FontSizeManager's conversion of 15, as a reusable function object.
 */
package com.tencent.calvaza.reader.container.settingtable

import android.widget.TextView
import com.tencent.calvaza.fontsize.FontSizeManager

internal object HasIndentFontSize : (TextView) -> Unit{
    override fun invoke(t: TextView) {
        t.textSize = FontSizeManager.toFontSize(15f)
    }
}
