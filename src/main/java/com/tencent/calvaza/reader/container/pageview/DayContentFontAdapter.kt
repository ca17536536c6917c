/*
 * Styles a day-count TextView: it sets the text size from a base of 12 in sp, then fills the text
 * with a spannable built from the "%d天" pattern, where the number is enlarged and set in the bold
 * typeface.
 */
package com.tencent.calvaza.reader.container.pageview

import android.widget.TextView
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.util.UIUtil
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

internal object DayContentFontAdapter : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        textView.apply {
            textSize = FontSizeManager.toFontSize(12f)
            // The count is fixed at 0 here. The number is drawn at base size 22, converted to
            // pixels, with a 2dp spacing value.
            text =
                UIUtil.makeBigSizeSpannableString(
                    "%d天",
                    context.sp(FontSizeManager.toFontSize(22)),
                    context.dip(2f),
                    FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"),
                    0
                )
        }
    }
}
