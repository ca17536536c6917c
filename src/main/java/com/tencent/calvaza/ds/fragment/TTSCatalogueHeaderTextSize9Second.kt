/*
 * Sets a TextView's text size to the value FontSizeManager.toFontSize returns for 9.
 */
package com.tencent.calvaza.ds.fragment

import android.widget.TextView
import com.tencent.calvaza.fontsize.FontSizeManager

private object TTSCatalogueHeaderTextSize9Second : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setTextSize(FontSizeManager.toFontSize(9.0f))
    }
}
