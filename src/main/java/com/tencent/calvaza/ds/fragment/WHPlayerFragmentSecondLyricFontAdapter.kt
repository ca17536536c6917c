/*
 * Sets a TextView's text size to FontSizeManager.toFontSize(16f); the second lyric view hands this
 * stateless singleton to FontSizeManager.fontAdaptive.
 */
package com.tencent.calvaza.ds.fragment

import android.widget.TextView
import com.tencent.calvaza.fontsize.FontSizeManager
import kotlin.Unit

internal object WHPlayerFragmentSecondLyricFontAdapter : (TextView) -> Unit{
    override fun invoke(textView: TextView) {
        val fontSize = 16f
        textView.textSize = FontSizeManager.toFontSize(fontSize)
    }
}
