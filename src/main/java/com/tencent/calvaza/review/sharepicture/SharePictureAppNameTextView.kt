/*
 * Text view that spaces out its letters. When both side paddings are set, it also draws a short
 * rule in each padding at mid-height in the current text color.
 */
package com.tencent.calvaza.review.sharepicture

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.SpannableString
import android.util.AttributeSet
import android.widget.TextView
import com.tencent.calvaza.util.WRUIUtil

class SharePictureAppNameTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : TextView(context, attrs, defStyle) {

    private val mPaint: Paint = Paint()

    init {
        mPaint.strokeWidth = 1.0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val leftPadding = paddingLeft
        val rightPadding = paddingRight
        // Example: a 300x50 view with 40 px paddings gets lines at y 26, one from x 0 to 20 and
        // one from x 300 to 280.
        if (leftPadding > 0 && rightPadding > 0) {
            mPaint.color = currentTextColor
            val w = width
            val h = height / 2 + 1

            canvas.drawLine(0f, h.toFloat(), (leftPadding / 2).toFloat(), h.toFloat(), mPaint)
            canvas.drawLine(w.toFloat(), h.toFloat(), (w - rightPadding / 2).toFloat(), h.toFloat(), mPaint)
        }
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        // Any spans on the incoming text are dropped by toString before the letter spacing is
        // applied.
        val spaceString: SpannableString = WRUIUtil.makeLetterSpaceString(text.toString(), 1.0f)
        super.setText(spaceString, type)
    }
}
