package com.tencent.weread.reader.container.pageview

import android.widget.TextView

import com.tencent.weread.fontsize.FontSizeManager

/**
 * Applies the 12 sp base size, passed through FontSizeManager.toFontSize, to note titles.
 */
private object NoteTitleTextSize : (TextView) -> Unit {
    override fun invoke(textView: TextView) = textView.setTextSize(FontSizeManager.toFontSize(12F))
}
