/*
 * Shows the shared total reading days in detailView's day-count view, using the same
 * enlarged-number spannable and bold typeface as the other day-count styling.
 */
package com.tencent.calvaza.reader.container.pageview

import android.widget.TextView
import com.tencent.calvaza.book.domain.ShareProgressData
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.util.UIUtil
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

internal class DayContentShareFontAdapter(private val detailView: ReaderDataDetailView, private val shareProgressData: ShareProgressData) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        // The target is detailView.dayContentView, not the textView passed in. That view only
        // supplies the Context for the sp and dip conversions. A null readDetail or totalReadDay
        // shows 0.
        detailView.dayContentView.text =
            UIUtil.makeBigSizeSpannableString(
                "%d天",
                textView.context.sp(FontSizeManager.toFontSize(22)),
                textView.context.dip(2f),
                FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"),
                shareProgressData.readDetail?.totalReadDay?:0
            )
    }
}
