/*
 * Draws one dashed vertical line through the horizontal centre of its bounds, with 3dp dashes, 3dp
 * gaps and 1dp thickness, and can fade the bottom of that line to transparent. Callers set the
 * bounds and call draw, and changing isBottomGradient asks the host to redraw.
 */
package com.tencent.calvaza.book.reading.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable

import androidx.compose.runtime.internal.StabilityInferred

import com.qmuiteam.qmui.util.QMUIDisplayHelper

@StabilityInferred(parameters = 0)
class DashBorderBg : Drawable() {

    private val dashLineColor = -1644310
    private val paint by lazy {
        Paint().apply {
            pathEffect = DashPathEffect(floatArrayOf(
                QMUIDisplayHelper.dpToPx(3).toFloat(),
                QMUIDisplayHelper.dpToPx(3).toFloat()
            ), 0f)
            color = dashLineColor
            strokeWidth = QMUIDisplayHelper.dpToPx(1).toFloat()
            style = Paint.Style.STROKE
        }
    }
    private val dashPath = Path()
    var isBottomGradient: Boolean = false
        set(value) {
            field = value
            invalidateSelf()
        }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // The path is reused across draws, so it is cleared first; otherwise each draw would add
        // another segment to it.
        dashPath.reset()
        dashPath.moveTo(bounds.centerX().toFloat(), bounds.top.toFloat())
        dashPath.lineTo(bounds.centerX().toFloat(), bounds.bottom.toFloat())
        val gradualHeight = QMUIDisplayHelper.dpToPx(20)
        if (isBottomGradient && bounds.height() > gradualHeight) {
            val bottom = bounds.bottom
            paint.shader = LinearGradient(0f, (bottom - gradualHeight).toFloat(), 0f, bottom.toFloat(),
                dashLineColor,
                Color.TRANSPARENT,
                Shader.TileMode.CLAMP
            )
        } else {
            // The paint is reused between draws, so a shader left from an earlier gradient draw
            // has to be removed here.
            paint.shader = null
        }
        canvas.drawPath(dashPath, paint)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
