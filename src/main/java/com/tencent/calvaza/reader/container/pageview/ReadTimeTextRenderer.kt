/*
 * Formats a total reading time, counted in seconds, as an hours-and-minutes string with enlarged
 * bold digits, and writes it into the detail view's timeContentView. The TextView passed in
 * supplies only the context for sp and dip conversion; the text lands on view.timeContentView.
 */
package com.tencent.calvaza.reader.container.pageview

import android.text.SpannableString
import android.widget.TextView

import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.util.UIUtil

import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

import kotlin.math.floor

private class ReadTimeTextRenderer(
        private val totalReadTime: Int,
        private val view: ReaderDataDetailView) : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        // Integer division drops partial hours, e.g. 5400 gives h = 1.
        val h = totalReadTime / (60 * 60)
        // Continuing the example, 5400 % 3600 = 1800 and 1800 / 60.0 = 30, so m = 30 and the
        // hour-and-minute format is chosen.
        val m = floor(totalReadTime % 3600 / 60.0).toInt()  // 不足一小时部分的分钟数

        val str = if (h > 0) {
            if (m > 0) {
                UIUtil.makeBigSizeSpannableString("%1\$d小时%2\$d分钟",
                        textView.context.sp(FontSizeManager.toFontSize(22)),
                        textView.context.dip(2F),
                        FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"), h, m)
            } else {
                UIUtil.makeBigSizeSpannableString("%d小时",
                        textView.context.sp(FontSizeManager.toFontSize(22)),
                        textView.context.dip(2F),
                        FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"), h)
            }
        } else {
            if (m > 0) {
                UIUtil.makeBigSizeSpannableString("%d分钟",
                        textView.context.sp(FontSizeManager.toFontSize(22)),
                        textView.context.dip(2F),
                        FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"), m)
            } else {
                // Totals under one minute, e.g. 45 seconds, give h = 0 and m = 0, so the minute
                // format is filled with 0 rather than showing an empty string.
                SpannableString(UIUtil.makeBigSizeSpannableString("%d分钟",
                        textView.context.sp(FontSizeManager.toFontSize(22)),
                        textView.context.dip(2F),
                        FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"), 0))
            }
        }
        view.timeContentView.text = str
    }

}
