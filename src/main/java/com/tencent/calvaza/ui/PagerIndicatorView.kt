package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The row of dots under a banner: one dot per page, the current page's dot in the selected
 * colour. setCircleSize takes the dot radius and the distance between neighbouring dot centres.
 */
class PagerIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private var normalColor = 0x80FFFFFF.toInt()
    private var selectedColor = 0xFFFFFFFF.toInt()
    private var radius = 0
    private var spacing = 0
    private var pageCount = 0
    private var currentPage = 0

    fun setColor(normalColor: Int, selectedColor: Int) {
        this.normalColor = normalColor
        this.selectedColor = selectedColor
        invalidate()
    }

    fun setCircleSize(radius: Int, spacing: Int) {
        this.radius = radius
        this.spacing = spacing
        requestLayout()
        invalidate()
    }

    fun setPageCount(pageCount: Int) {
        this.pageCount = Math.max(0, pageCount)
        if (currentPage >= this.pageCount) {
            currentPage = 0
        }
        requestLayout()
        invalidate()
    }

    /**
     * Selects the page's dot; positions past the count wrap around, as a looping banner reports
     * them.
     */
    fun setCurrentPage(position: Int) {
        if (pageCount <= 0) {
            return
        }
        val page = ((position % pageCount) + pageCount) % pageCount
        if (page != currentPage) {
            currentPage = page
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val contentWidth = if (pageCount == 0) 0 else radius * 2 + (pageCount - 1) * Math.max(spacing, radius * 2)
        val width = contentWidth + paddingLeft + paddingRight
        val height = radius * 2 + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pageCount <= 1 || radius <= 0) {
            // A single page needs no indicator.
            return
        }
        val step = Math.max(spacing, radius * 2)
        val cy = paddingTop + radius.toFloat()
        for (i in 0 until pageCount) {
            val cx = paddingLeft + radius + i * step.toFloat()
            paint.color = if (i == currentPage) selectedColor else normalColor
            canvas.drawCircle(cx, cy, radius.toFloat(), paint)
        }
    }
}
