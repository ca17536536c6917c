/*
 * Draws a filled circle in color and lays the errResId image over it, revealing the image from
 * left to right as the animation progresses. The image is tiled through a BitmapShader on
 * checkMarkPaint, so only the part under the drawn rectangle appears. Progress is clamped between
 * 0 and 1 over each loop, and once a loop finishes the drawable calls stop(), so the reveal plays
 * once per start.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.WRAnimateDrawable

import kotlin.math.min

/**
 * 电台下载出错的图标，背景是一个圆圈
 */
class BookLectureDownloadErrorIcon(val context: Context,
                                   var color: Int,
                                   private val width: Int = h.b(context, 12),
                                   errResId: Int = R.drawable.icon_lecture_status_downloaded
) : WRAnimateDrawable() {
    private val height: Int = width

    private val paint: Paint

    private val checkMarkPaint: Paint

    init {
        paint = Paint()
        checkMarkPaint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

        val errorBitmap = f_2.a(context, errResId)
        if (errorBitmap != null) {
            errorBitmap.setBounds(0, 0, errorBitmap.intrinsicWidth, errorBitmap.intrinsicHeight)
            checkMarkPaint.shader = BitmapShader(f_2.a(errorBitmap), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
    }

    override fun getIntrinsicHeight(): Int {
        return height
    }

    override fun getIntrinsicWidth(): Int {
        return width
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Clamps the result to the range 0 to 1. With startValue 1000 and distance 1000, a
     * currentValue of 1500 gives 0.5, and any value of 2000 or more gives 1.
     */
    override fun progress(startValue: Long, currentValue: Long, distance: Long): Float {
        if (currentValue <= startValue) {
            return 0f
        }
        return if (currentValue >= startValue + distance) {
            1f
        } else {
            (currentValue - startValue) / (distance * 1.0f)
        }
    }

    override fun getDuration(): Long {
        return 1000
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun onDrawProgress(canvas: Canvas, progress: Float) {
        paint.color = color
        // The paint uses FILL and its stroke width is never set, so the radius is half of the
        // smaller side.
        val radius = min(width, height) / 2.0f - paint.strokeWidth / 2.0f
        canvas.drawCircle(width / 2.0f, height / 2.0f, radius, paint)
        // Only the tiled image under the rectangle from 0 to progress * width is drawn. For
        // example, progress 0.25 at width 12 reveals the left 3.
        canvas.drawRect(0f, 0f, (progress * width), height.toFloat(), checkMarkPaint)
    }

    override fun onOneLoopFinish() {
        stop()
    }
}
