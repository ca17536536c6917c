/*
 * A horizontal header row that inflates the "add book" layout, adds 22dp of vertical padding and
 * centres its content vertically. It draws a separator line along its top edge over the children.
 */
package com.tencent.calvaza.bookinventory.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import com.tencent.calvaza.R

import com.tencent.calvaza.util.DensityUtil

class BookInventoryHeaderAddView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        QMUIAlphaLinearLayout(context, attrs){
    private val mPaint = Paint()
    private val mPaddingHor : Int


    init {
        LayoutInflater.from(context).inflate(R.layout.item_book_inventory_book_add, this)
        orientation = HORIZONTAL
        clipChildren = false
        clipToPadding = false
        val margin = DensityUtil.dp2px(context, 22)
        setPadding(0, margin, 0, margin)
        gravity = Gravity.CENTER_VERTICAL
        mPaint.style = Paint.Style.FILL
        mPaint.color = ContextCompat.getColor(context, R.color.separator_line_color)
        // Zero inset, so the top line spans the full width of the view.
        mPaddingHor = 0
    }

    /**
     * Drawing after super.dispatchDraw puts the line above the children, at y 0.5f along the top
     * edge.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        canvas.drawLine(mPaddingHor.toFloat(),
                0.5f,
                (width - mPaddingHor).toFloat(),
                0.5f,
                mPaint)
    }


}
