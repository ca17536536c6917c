/*
 * Sets a TextView's text size to the value FontSizeManager.toFontSize returns for 19.
 */
package com.tencent.calvaza.ds.fragment

import android.widget.TextView
import com.tencent.calvaza.fontsize.FontSizeManager

private object TTSCatalogueHeaderTextSize19 : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.setTextSize(FontSizeManager.toFontSize(19.0f))
    }
}
