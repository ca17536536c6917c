/*
 * Fills detailView.dayTipView with a relative last-read label taken from the share data. When no
 * date is available it uses a fixed default text.
 */
package com.tencent.calvaza.reader.container.pageview

import android.widget.TextView
import com.tencent.calvaza.book.domain.ShareProgressData

internal class DayTipFromNowFontAdapter(private val shareProgressData: ShareProgressData, private val detailView: ReaderDataDetailView) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        val dayText =
            shareProgressData.readDetail?.lastReadingDate?.let {
                // The stored date is multiplied by 1000L before formatFromNow sees it, so 5
                // becomes 5000 and the product is a Long.
                detailView.formatFromNow(it * 1000L)
            }?:"上次阅读 · 今天"
        // Any null along the chain (readDetail, lastReadingDate or the formatted result) falls
        // back to the "today" text.
        detailView.dayTipView.text = dayText
    }
}
