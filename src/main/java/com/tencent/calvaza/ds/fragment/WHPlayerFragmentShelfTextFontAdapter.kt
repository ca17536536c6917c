/*
 * Sets a TextView's text size to FontSizeManager.toFontSize(11f); the shelf text view passes this
 * stateless singleton to FontSizeManager.fontAdaptive.
 */
package com.tencent.calvaza.ds.fragment

import android.widget.TextView
import com.tencent.calvaza.fontsize.FontSizeManager
import kotlin.Unit

internal object WHPlayerFragmentShelfTextFontAdapter : (TextView) -> Unit{
    override fun invoke(textView: TextView) {
        val fontSizePx: Float  = 11f
        textView.textSize = FontSizeManager.toFontSize(fontSizePx)
    }
}
