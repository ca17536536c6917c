/*
 * A text view for the cover page that can switch between two fonts and text sizes. It starts in
 * the serif-heavy style at 21sp. isDigitText then switches it to a bold face and a pixel size from
 * resources, and setTitle skips updates that would not change the text.
 */
package com.tencent.calvaza.reader.container.pageview.coverpage

import android.content.Context
import android.util.TypedValue
import com.qmuiteam.qmui.kotlin.dimen
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.ui.base.WRTextView

class GradientTextView(context: Context) : WRTextView(context) {

    init {
        typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Heavy.otf")
        textSize = 21f
        includeFontPadding = false
    }

    /**
     * Each branch sets the typeface, the size and the font padding together, so calling this again
     * fully undoes the other style. Sizes here come in pixels from resources, unlike the 21sp set
     * in init.
     */
    fun isDigitText(digital: Boolean) {
        if (digital) {
            typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf")
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.reader_cover_page_rating_text_size_digital).toFloat())
            includeFontPadding = true
        } else {
            typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Heavy.otf")
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.reader_cover_page_rating_text_size).toFloat())
            includeFontPadding = false
        }
    }

    fun setTitle(title: CharSequence) {
        // Returning early when the text already matches avoids setting text that has not changed.
        if (text == title) {
            return
        }
        text = title
    }
}
