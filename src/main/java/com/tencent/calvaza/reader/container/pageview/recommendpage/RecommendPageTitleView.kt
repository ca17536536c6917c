/*
 * Builds a vertically stacked, centred header with a large bold title and a smaller bold subtitle
 * beneath it, both created in init and sized through FontSizeManager. renderReadingTime fills both
 * texts from a Book, so until it is called both views show no text. A finished book gets a
 * reading-duration subtitle, and an unfinished one gets its latest update time.
 */
package com.tencent.calvaza.reader.container.pageview.recommendpage

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.tencent.qbar.R
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import com.tencent.calvaza.util.DateUtil

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

@StabilityInferred(parameters = 0)
class RecommendPageTitleView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : _QMUILinearLayout(context, attributeSet) {
    /**
     * Assigned once in init, which runs at construction even though it sits below
     * renderReadingTime in the source.
     */
    val mTitleView: TextView
    val mSubView: TextView
    fun renderReadingTime(book: Book, readingTime: Int) {
        mTitleView.text = if (book.finished) "全书完" else "未完待续"
        // Each branch overwrites mSubView entirely, so calling this again on a reused view leaves
        // no stale subtitle.
        if (!book.finished){
            mSubView.text = "已阅读至最新章节 更新于 ${BookHelper.formatBookUpdateTime(book.updateTime)}"
        }else{
            // A readingTime of zero or below is replaced by 1 before conversion, so a finished
            // book never shows an empty or negative duration.
            val overShowTime = DateUtil.toHourMinute(if(readingTime > 0) readingTime.toLong() else 1L)
            // The format strings read index 0 as hours and index 1 as minutes, and the hours form
            // is used only when that hours value is non-zero.
            if (overShowTime[0] > 0) {
                mSubView.text = String.format("读书时长 %1\$s时%2\$s分", overShowTime[0], overShowTime[1])
            } else {
                mSubView.text = String.format("读书时长 %1\$s分钟", overShowTime[1])
            }
        }
    }

    init {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        // The title uses the custom bold font class and is added as the first child, so it stays
        // above the subtitle.
        mTitleView = ankoView({ SiYuanSongTiBoldTextView(it) }, 0) {
            textColor = ContextCompat.getColor(context, R.color.black)
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(24f)
            }
        }.lparams(
                width = wrapContent,
                height = wrapContent
        )

        // The subtitle sits 6dp below the title, and its bold comes from Typeface.DEFAULT_BOLD
        // rather than the title's font class.
        mSubView = textView {
            textColor = ContextCompat.getColor(context, R.color.black)
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(12f)
            }
            typeface = Typeface.DEFAULT_BOLD
        }.lparams(
            width = wrapContent,
            height = wrapContent
        ) {
            topMargin = dip(6)
        }
    }
}
