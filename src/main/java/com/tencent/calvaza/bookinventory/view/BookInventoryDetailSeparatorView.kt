/*
 * A separator exactly 1px tall that draws a horizontal line in the separator color, inset by the
 * book padding on both sides, only after setDrawColor(true).
 */
package com.tencent.calvaza.bookinventory.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.core.content.ContextCompat

import com.tencent.calvaza.R

class BookInventoryDetailSeparatorView(context: Context) : View(context) {
    private val mPaint = Paint()
    private val mPaddingHor: Int
    private var mDrawColor: Boolean = false

    init {
        mPaint.color = ContextCompat.getColor(context, R.color.separator_line_color)
        mPaint.style = Paint.Style.FILL
        mPaddingHor = resources.getDimensionPixelSize(R.dimen.book_inventory_detail_book_padding_hor)
    }


    /**
     * A y of 0.5f centres the line in the single pixel row that onMeasure gives this view.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mDrawColor) {
            canvas.drawLine(mPaddingHor.toFloat(),
                    0.5f,
                    (width - mPaddingHor).toFloat(),
                    0.5f,
                    mPaint)
        }
    }

    /**
     * Height is forced to exactly 1px whatever the parent asks, and width still follows the
     * parent's spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY))
    }

    /**
     * invalidate makes the change visible at once, because the line is only drawn in onDraw.
     */
    fun setDrawColor(drawColor: Boolean) {
        mDrawColor = drawColor
        invalidate()
    }


}
