/*
 * Sets the given TextView's text size to 11, scaled through FontSizeManager.toFontSize so it
 * follows the user's font-size setting.
 */
package com.tencent.calvaza.reader.container.pageview

import android.widget.TextView

import com.tencent.calvaza.fontsize.FontSizeManager

private object TimeTipTextSize : (TextView) -> Unit {
    override fun invoke(textView: TextView) = textView.setTextSize(FontSizeManager.toFontSize(11F))
}
