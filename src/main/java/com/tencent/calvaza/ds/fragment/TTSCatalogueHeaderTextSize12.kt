/*
 * Sets a TextView's text size to the value FontSizeManager.toFontSize returns for 12.
 */
package com.tencent.calvaza.ds.fragment

import android.widget.TextView
import com.tencent.calvaza.fontsize.FontSizeManager

private object TTSCatalogueHeaderTextSize12 : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setTextSize(FontSizeManager.toFontSize(12.0f))
    }
}
