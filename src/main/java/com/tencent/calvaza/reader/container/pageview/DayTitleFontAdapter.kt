/*
 * Sets the TextView's text size in sp to the base value 12 after it passes through
 * FontSizeManager.toFontSize.
 */
package com.tencent.calvaza.reader.container.pageview

import android.widget.TextView
import com.tencent.calvaza.fontsize.FontSizeManager

internal object DayTitleFontAdapter : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.apply {
            textSize = FontSizeManager.toFontSize(12f)
        }
    }
}
