/*
 * Writes detailView.lastReadTime(readDetail) into detailView.timeTipView; readDetail may be null.
 * The TextView argument is not read.
 */
package com.tencent.calvaza.reader.container.pageview

import android.widget.TextView
import com.tencent.calvaza.book.domain.ShareProgressData

internal class LastReadTimeFontAdapter(private val detailView: ReaderDataDetailView, private val shareProgressData: ShareProgressData) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        detailView.timeTipView.text = detailView.lastReadTime(shareProgressData.readDetail)
    }
}
