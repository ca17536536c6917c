/*
 * A cover page view that draws a drawable near the bottom edge after the base view draws its
 * children. It also feeds fixed vertical offsets to the base view through overridden properties.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2

import kotlin.jvm.JvmOverloads

class VerticalCoverPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseCoverPageView(context, attrs, false) {

    /**
     * Resolved on first use and kept afterwards; when the value is null, drawArrow draws nothing.
     */
    private val arrowDrawawble by lazy {
        f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_reading_start)
    }

    // Centers the arrow horizontally near the bottom edge of the canvas
    private fun drawArrow(canvas: Canvas) {
        arrowDrawawble?.let { drawable ->
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            val point = canvas.width
            val point2 = canvas.height
            val point3 = h.b(context, 20)
            // Example: a canvas 1080 wide and 1920 high with a 60×60 drawable, and h.b returning
            // 40, gives bounds left 510, top 1820, right 570, bottom 1880.
            val left = (point - width) / 2
            val top = point2 - height - point3
            val right = left + width
            val bottom = top + height
            drawable.setBounds(left, top, right, bottom)
            drawable.draw(canvas)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The drawable is drawn after the children so it stays on top of them.
        super.dispatchDraw(canvas)
        drawArrow(canvas)
    }

    /**
     * Each getter calls h.b again on every access; nothing is cached.
     */
    override val mShelfTextBottom: Int get() = h.b(context, 56)

    override val sectionBottomPaddingBottom: Int get() = h.b(context, 116)

    override val sectionPaddingTop: Int get() = h.b(context, 40)
}
