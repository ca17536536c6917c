/*
 * Draws a filled circle in color and, over a 1000 ms animation, uncovers a bitmap-shader layer
 * from left to right over it. The animation ends after its first loop. The constructor builds
 * checkMarkPaint's shader from the iconRes drawable. progress() turns start, current time and
 * duration into a fraction from 0 to 1. onDrawProgress paints the circle and then a strip of the
 * shader layer whose width is that fraction of the icon width.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Shader

import com.qmuiteam.qmui.arch.h as QMUIHelper
import com.qmuiteam.qmui.util.f_2 as DrawableHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.WRAnimateDrawable

class BookLectureDownloadedIcon(val context: Context, var color: Int, private val width: Int = QMUIHelper.b(context, 12),
                                iconRes: Int = R.drawable.icon_lecture_status_downloaded) : WRAnimateDrawable() {
    /**
     * The icon is square: the height always equals the width, whether or not a width is passed in.
     */
    private val height = width
    private val paint = Paint()
    private val checkMarkPaint = Paint()
    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        val drawable = DrawableHelper.a(context, iconRes)
        // If the drawable is null, checkMarkPaint gets no shader and the reveal strip is drawn
        // with that paint's plain settings.
        drawable?.let {
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            // Bounds are set to the drawable's intrinsic size before the bitmap is made. REPEAT
            // tiling fills any part of the strip that lies past the bitmap's edge.
            checkMarkPaint.shader = BitmapShader(DrawableHelper.a(it), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
    }

    override fun getIntrinsicHeight(): Int {
        return height
    }

    override fun getIntrinsicWidth(): Int {
        return width
    }

    override fun onDrawProgress(canvas: Canvas, progress: Float) {
        paint.color = color
        // With the FILL style and the default stroke width of 0, the radius is half the side. For
        // example, width 24 gives a radius of 12.
        val radius = (Math.min(width, height) / 2.0f) - (paint.strokeWidth / 2.0f)
        canvas.drawCircle(width / 2.0f, height / 2.0f, radius, paint)
        // The strip grows with progress. For example, with width 24 and progress 0.5, it covers x
        // from 0 to 12 at full height.
        canvas.drawRect(0.0f, 0.0f, width * progress, height.toFloat(), checkMarkPaint)
    }

    override fun onOneLoopFinish() {
        // Ends the animation after the first loop, so the reveal plays only once.
        stop()
    }

    override fun getOpacity(): Int {
        return -3
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getDuration(): Long {
        return 1000L
    }

    /**
     * Clamps to the range 0 to 1. For example, with startTime 1000 and duration 1000, currentTime
     * 1250 gives 0.25, anything at or before 1000 gives 0, and anything at or after 2000 gives 1.
     */
    override fun progress(startTime: Long, currentTime: Long, duration: Long): Float {
        return when {
            currentTime <= startTime -> 0.0f
            currentTime >= startTime + duration -> 1.0f
            else -> (currentTime - startTime) / duration.toFloat()
        }
    }
}
