/*
 * Base row for a reading timeline that paints a dot and a dashed vertical line through it before
 * its children are drawn. It also gives subclasses helpers that format dates and set numbers in a
 * Din typeface. Subclasses fill their own views in render and may swap the dot. The two dashLine
 * flags decide whether the line reaches the row's top and bottom edges.
 */
package com.tencent.calvaza.book.reading.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned

import androidx.compose.runtime.internal.StabilityInferred

import com.qmuiteam.qmui.span.QMUICustomTypefaceSpan
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.util.DateUtil

import java.util.Calendar
import java.util.Date

import org.jetbrains.anko.dip

@StabilityInferred(parameters = 0)
abstract class ReadingDetailBaseItemView constructor(context: Context, protected val mode: Mode) : _QMUIConstraintLayout(context) {
    enum class Mode {
        List,
        Detail,
    }
    protected val dashLine = DashBorderBg()

    protected val contentPaddingLeftInDetail = dip(44)
    protected val contentPaddingBottomInDetail = dip(30)
    protected val contentPaddingRight = dip(20)

    protected var contentPaddingLeftInList: Int = 0
        private set

    var dashLineTopToTop = true // dashLine 的 top 是 0 还是 dot 的 top
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }
    var dashLineBottomToBottom = true // dashLine bottom 是 canvas bottom 还是 dot 的 top
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }
    protected var dotTop = dip(5)
    protected var dotLeft = dip(20)
        set(value) {
            field = value
            // Keeps the line centred under a 12dp-wide dot whenever dotLeft moves; this setter is
            // the only place dashLineLeft is reassigned.
            dashLineLeft = value + dip(12) / 2
        }
    private var dashLineLeft = dotLeft + dip(12) / 2
    private val dashLineWidth = dip(1)
    abstract fun render(review: Review?)
    protected var dot: Drawable? = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_dot_blue)

    private fun drawDotAndLine(canvas: Canvas) {
        // With both flags false no line is drawn. With only the top flag set, the line runs from 0
        // to dotTop. With only the bottom flag set, it runs from dotTop to the canvas height, so a
        // row can show the line on just one side of its dot.
        if (dashLineTopToTop || dashLineBottomToBottom) {
            val top = if (dashLineTopToTop) 0 else dotTop
            val bottom = if (dashLineBottomToBottom) canvas.height else dotTop
            dashLine.setBounds(dashLineLeft, top, dashLineLeft + dashLineWidth, bottom)
            dashLine.draw(canvas)
        }
        dot?.let { dot ->
            dot.setBounds(dotLeft, dotTop, dotLeft + dot.intrinsicWidth, dotTop + dot.intrinsicHeight)
            dot.draw(canvas)
        }
    }

    public override fun dispatchDraw(canvas: Canvas) {
        // Drawing before super puts the dot and the line underneath the child views.
        drawDotAndLine(canvas)
        super.dispatchDraw(canvas)
    }

    /**
     * 请确保 vararg 参数里的元素在 [localString] 内出现的顺序和参数顺序是一样的
     */
    protected fun formatDINTypeFace(localString: String, vararg args: Any): SpannableString {
        val string = String.format(localString, *args)
        val spannable = SpannableString(string)
        var from = 0
        // Each argument's text is searched from the end of the previous match, which is why
        // arguments must appear in the string in parameter order. For example, "%s of %s" with 3
        // and 30 gives "3 of 30" and styles 0..1, then 5..7, rather than the 3 at the start twice.
        args.forEach {
            it.toString().let { target ->
                val indexOfBegin = string.indexOf(target, from)
                from = indexOfBegin + target.length

                spannable.setSpan(
                    QMUICustomTypefaceSpan("Din", FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf")),
                    indexOfBegin,
                    from,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannable
    }

    protected fun formatDate(date: Date?): String {
        if (date == null) return ""
        val cal = Calendar.getInstance()
        cal.time = date
        // A null date, or a date whose year is 1970 or earlier, gives an empty string instead of a
        // formatted date.
        return if (cal[Calendar.YEAR] > 1970) {
            DateUtil.getFormat_yyyyMMdd__WhileNotThisYear(date)
        } else {
            ""
        }
    }
}
