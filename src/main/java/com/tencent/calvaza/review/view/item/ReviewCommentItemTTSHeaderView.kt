/*
 * Shows a horizontally centred grey 15sp label with a thin separator-coloured line drawn on each
 * side of it, at the text's vertical middle. The view starts hidden, and setText both shows it and
 * asks for a redraw. onDraw reads the text view's current position, so each line stops 16dp short
 * of the text and 20dp short of the view's own edge.
 */
package com.tencent.calvaza.review.view.item

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.weread.qr.R
import org.jetbrains.anko.dip

@StabilityInferred(parameters = 0)
class ReviewCommentItemTTSHeaderView(context: Context) : QMUILinearLayout(context) {
    val textView: TextView = TextView(context)
    val paint: Paint
    val marginHor = context.dip(20).toFloat()
    val marginFromTv = context.dip(16).toFloat()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val fontMetrics = textView.paint.fontMetrics
        // The baseline plus the ascent (a negative value) gives the top of the glyph box, and half
        // the box height is added on top of that; for example, top 0, baseline 30, ascent -14 and
        // descent 4 give 30 - 14 + 9 = 25.
        val lineY = (textView.top.toFloat() + textView.baseline + fontMetrics.ascent
                + (fontMetrics.descent - fontMetrics.ascent) / 2)
        canvas.drawLine(marginHor, lineY,
                textView.x - marginFromTv, lineY, paint)
        canvas.drawLine(textView.x + textView.width + marginFromTv, lineY,
                width - marginHor, lineY, paint)
    }

    /**
     * The argument is ignored, so the label stays centred whatever alignment a caller asks for.
     */
    override fun setTextAlignment(textAlignment: Int) {
        textView.textAlignment = TEXT_ALIGNMENT_CENTER
    }

    fun setText(text: CharSequence) {
        textView.text = text
        visibility = View.VISIBLE
        invalidate()
    }

  init {
    textView.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
    textView.textSize = 15F
    textView.setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_4))

    setGravity(Gravity.CENTER_HORIZONTAL)
    // LinearLayout skips onDraw by default, and without this line the two side lines would never
    // be painted.
    setWillNotDraw(false)
    paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = ContextCompat.getColor(context, R.color.config_color_separator)
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = 1F
    // The view stays GONE until setText is called.
    visibility = View.GONE
    addView(textView)
  }
}
