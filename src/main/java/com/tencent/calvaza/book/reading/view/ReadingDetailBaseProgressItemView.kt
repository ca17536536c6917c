/*
 * Renders reading progress as a progress bar, a line with the percentage or a finished label, and
 * a line that sums up reading time and note count. Numbers are set in the Din typeface. Subclasses
 * must assign the three lateinit views before render is called.
 */
package com.tencent.calvaza.book.reading.view

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.util.DateUtil

@StabilityInferred(parameters = 0)
open class ReadingDetailBaseProgressItemView constructor(context: Context, mode: ReadingDetailBaseItemView.Mode) : ReadingDetailBaseItemView(context, mode) {
    protected lateinit var progressBar: ProgressBar
    protected lateinit var line1: TextView
    protected lateinit var line2: TextView

    override fun render(review: Review?) {
        if (review == null) return
        // Missing or non-numeric content counts as 0 and is raised to 1, so the bar is never
        // empty; 100 or more counts as finished.
        val progress = Math.max(1, review.content?.toIntOrNull() ?: 0)
        progressBar.progress = progress
        if (progress < 100) {
            dot = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_dot_blue)
            line1.text = formatDINTypeFace("进度 %s", "$progress%")
            progressBar.progressDrawable = ContextCompat.getDrawable(context, R.drawable.reading_list_item_progressbar)
        } else {
            dot = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_dot_gold)
            // List mode shows a plain label, while detail mode also appends the finishing date.
            line1.text = if (mode == Mode.List) "已读完" else formatDINTypeFace("已读完 %s", formatDate(review.finishReadingTime))
            progressBar.progressDrawable = ContextCompat.getDrawable(context, R.drawable.reading_list_item_progressbar_all)
        }

        var splitString = StringBuilder()
        val list = mutableListOf<Any>()
        // 阅读时长
        if (review.readingTime > 0) {
            val timeList = DateUtil.toHourMinute(review.readingTime)
            if (timeList[0] > 0 || timeList[1] > 0) {
                splitString.append("阅读")
            }
            if (timeList[0] > 0) {
                splitString.append("%1\$s小时")
                list.add(timeList[0])
            }
            if (timeList[1] > 0) {
                // The positional index follows the list size, so indexes stay consecutive when
                // hours are skipped. For example, 2h 5m builds "阅读%1$s小时%2$s分钟", while 0h 5m
                // builds "阅读%1$s分钟".
                splitString.append("%${list.size + 1}\$s分钟")
                list.add(timeList[1])
            }
        }
        // 笔记数量
        if (review.noteCount > 0) {
            if (splitString.isNotEmpty()) {
                splitString.append(context.resources.getString(R.string.common_link_mark))
            }
            splitString.append("%${list.size + 1}\$s条笔记")
            list.add(review.noteCount)
        }

        line2.let {
            // With no reading time and no notes, the format string is empty and line2 is cleared.
            it.text = formatDINTypeFace(splitString.toString(), *list.toTypedArray())
        }
    }
}
