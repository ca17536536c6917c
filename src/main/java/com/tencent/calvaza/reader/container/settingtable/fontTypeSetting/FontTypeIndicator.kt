/*
 * Draws the tab indicator as one filled rounded rectangle behind the selected tab. The tab strip
 * calls updateInfo to set the horizontal bounds from the tab's position, and draw then sets the
 * vertical bounds to the host view's full height and paints. The fill color is set only through
 * setIndicatorColor. The 100dp corner radius rounds the ends fully.
 */
package com.tencent.calvaza.reader.container.settingtable.fontTypeSetting

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator

class FontTypeIndicator(val context: Context) : QMUITabIndicator(0, false, false) {
    private val mRect = RectF()
    private val mPaint = Paint()

    init {
        mPaint.style = Paint.Style.FILL
    }

    override fun draw(hostView: View, canvas: Canvas, viewTop: Int, viewBottom: Int) {
        mRect.top = viewTop + QMUIDisplayHelper.dp2px(context, 0).toFloat()
        mRect.bottom = viewBottom - QMUIDisplayHelper.dp2px(context, 0).toFloat()
        canvas.drawRoundRect(mRect,
                 QMUIDisplayHelper.dp2px(context, 100).toFloat(),
                 QMUIDisplayHelper.dp2px(context, 100).toFloat(),
                mPaint)
    }

    fun setIndicatorColor(color: Int){
        mPaint.color = color
    }

    /**
     * The color and offsetPercent arguments are ignored. The indicator spans exactly left to left
     * + width, since both insets are 0dp.
     */
    override fun updateInfo(left: Int, width: Int, color: Int, offsetPercent: Float) {
        mRect.left = left + QMUIDisplayHelper.dp2px(context, 0).toFloat()
        mRect.right = left + width - QMUIDisplayHelper.dp2px(context, 0).toFloat()
    }

}
