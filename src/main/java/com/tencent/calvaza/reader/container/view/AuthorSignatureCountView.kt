/*
 * Draws a fixed square badge: a bubble background, a title line, and under it a count followed by
 * a smaller unit label. Text widths and the three text baselines are worked out once in init from
 * font metrics. onDraw reuses them and switches the single shared Paint's text size before drawing
 * each piece. setCount stores the value and triggers a redraw. updateTheme recolors the bubble and
 * the text.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.font.FontRepo
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.theme.ThemeManager
import org.jetbrains.anko.dip

class AuthorSignatureCountView(context: Context) :
    View(context) {

    /**
     * Side length in pixels, used by onMeasure for both dimensions and by init to center the text
     * block vertically.
     */
    val size = dip(96)
    val textSizeTitle = dip(14).toFloat()
    val textSizeNum = dip(30).toFloat()
    val textSizeUnit = dip(12).toFloat()
    val paint = Paint().apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context,
            R.color.config_color_reader_white_01)
        isAntiAlias = true
    }
    val title = "作者说"
    val unit = "条"

    var count: Int = 0
        private set

    /**
     * The count setter is private, so outside callers change the count through this method, which
     * also schedules the redraw.
     */
    fun setCount(value: Int) {
            count = value
            invalidate()
    }

    /**
     * mutate() gives this view its own drawable state, so the tint from updateTheme does not spill
     * into other users of the same drawable.
     */
    val bg: Drawable? = QMUIDrawableHelper.getVectorDrawable(context,
        com.tencent.calvaza.eink.R.drawable.icon_reading_author_bubble)
        ?.mutate()

    /**
     * These are set once in init from the paint's state at construction and are never re-measured
     * later.
     */
    var titleWidth: Float = 0f
    var unitWidth: Float = 0f
    var baseLineTitle: Float = 0f
    var baseLineNum: Float = 0f
    var baseLineUnit: Float = 0f

    /**
     * The title, a 3dp gap and the number line are stacked into one block, and that block is
     * centered in size. With size 96 and allHeight 60, the top is 18 and the bottom is 78. The
     * title baseline is 18 minus ascent, which moves it down because ascent is negative. The
     * number sits on the bottom edge via its descent. The unit baseline is raised a further 5dp.
     */
    init {
        paint.textSize = textSizeTitle
        paint.typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf")
        val ascentTitle = paint.ascent()
        val fontMetricsTitle = paint.descent() - ascentTitle
        titleWidth = paint
            .measureText(title)

        // The paint ends init at the unit text size, which is harmless because onDraw sets the
        // size before each text it draws.
        paint.textSize = textSizeNum
        val descentNum = paint.descent()
        val fontMetricsNum = descentNum - paint.ascent()
        paint.typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf")
        paint.textSize = textSizeUnit
        unitWidth = paint.measureText(unit)
        val descentUnit = paint.descent()
        val spaceNumAndTitle = dip(3)
        val spaceBetweenTextAndCircle = dip(5)

        val allHeight = fontMetricsNum + fontMetricsTitle + spaceNumAndTitle
        val baseLineFirst = (size - allHeight) / 2 - ascentTitle
        val start = (size - allHeight) / 2 + allHeight
        baseLineTitle = baseLineFirst
        baseLineNum = start - descentNum
        baseLineUnit = start - descentUnit - spaceBetweenTextAndCircle
    }

    override fun onDraw(canvas: Canvas) {
        bg?.let {
            it.setBounds(0, 0, width, height)
            // The bubble background is drawn rotated in portrait
            val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            if (isPortrait) {
                canvas.save()
                // The bubble is turned a quarter turn about the center. Because the view is always
                // square, the rotated bubble still fills the bounds.
                canvas.rotate(90f, width * 1f / 2, height * 1f / 2)
                it.draw(canvas)
                canvas.restore()
            } else {
                it.draw(canvas)
            }
        }
        super.onDraw(canvas)
        // draw title
        paint.textSize = textSizeTitle
        paint.typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf")
        canvas.drawText(
            title,
            (width - titleWidth) / 2,
            baseLineTitle,
            paint
        )
        // draw num
        paint.textSize = textSizeNum
        // Counts of 1000 or more are replaced by fixed capped text, centered on its own with no
        // unit after it.
        if (count >= 1000) {
            val countText = "999+"
            val measureText = paint.measureText(countText)
            canvas.drawText(
                countText,
                (width - measureText) / 2,
                baseLineNum,
                paint
            )
        } else {
            // The number, a 2dp gap and the unit are centered horizontally as one group. With
            // width 96, number 20, gap 2 and unit 12, the group starts at 31 and the unit starts
            // at 53.
            val measureText = paint.measureText(count.toString())
            val spaceNumAndUnit = context.dip(2)
            canvas.drawText(
                count.toString(),
                (width - measureText - spaceNumAndUnit - unitWidth) / 2,
                baseLineNum,
                paint
            )
            // draw unit
            paint.typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf")
            paint.textSize = textSizeUnit
            canvas.drawText(
                unit,
                (width - measureText - spaceNumAndUnit - unitWidth) / 2 + (measureText + spaceNumAndUnit),
                baseLineUnit,
                paint
            )
        }
    }

    /**
     * The parent's measure specs are ignored, so the view is always exactly size by size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        )
    }

    /**
     * The bubble tint and text color come from ThemeManager for the given theme. No invalidate is
     * called here, so the change shows on the next draw.
     */
    fun updateTheme(themeRes: Int) {
        QMUIDrawableHelper.setDrawableTintColor(bg, ThemeManager.getInstance().getColorInTheme(themeRes, 24))
        paint.color = ThemeManager.getInstance().getColorInTheme(themeRes, 1)
    }
}
