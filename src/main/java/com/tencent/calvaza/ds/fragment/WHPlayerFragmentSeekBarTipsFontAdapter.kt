/*
 * Sets a TextView's text size to FontSizeManager.toFontSize(18f); the seek bar tips view passes
 * this stateless singleton to FontSizeManager.fontAdaptive.
 */
package com.tencent.calvaza.ds.fragment

import android.widget.TextView
import com.tencent.calvaza.fontsize.FontSizeManager
import kotlin.Unit

internal object WHPlayerFragmentSeekBarTipsFontAdapter : (TextView) -> Unit{
    override fun invoke(textView: TextView) {
        val fontSizePx: Float = 18f
        textView.textSize = FontSizeManager.toFontSize(fontSizePx)
    }
}
