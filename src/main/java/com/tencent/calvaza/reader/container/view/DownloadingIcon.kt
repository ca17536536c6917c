/*
 * Draws a square progress icon: a stroked circle outline sized to the given pixel size, with the
 * base DrawableWithProgressMask drawing the progress fill on top using the same paint.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui.drawer.DrawableWithProgressMask
import kotlin.math.min
import org.jetbrains.anko.dip

class DownloadingIcon(context: Context, size: Int = context.dip(12)) : DrawableWithProgressMask(0f, ContextCompat.getColor(context, R.color.config_color_pure_black)) {
    private val width : Int = size
    private val height : Int = size

    override fun getIntrinsicWidth(): Int {
        return width
    }

    override fun getIntrinsicHeight(): Int {
        return height
    }

    init {
        mPaint.isAntiAlias = true
        mPaint.strokeWidth = context.dip(1).toFloat()
    }

    override fun draw(canvas: Canvas) {
        mPaint.style = Paint.Style.STROKE
        // Insets by half the stroke so the ring stays inside the bounds; for example, size 30 and
        // stroke 3 give a radius of 13.5.
        val radius = (min(width, height) / 2.0f) - mPaint.strokeWidth / 2.0f
        canvas.drawCircle(width / 2.0f, height / 2.0f, radius, mPaint)
        // Switched back to fill before the base class draws its progress.
        mPaint.style = Paint.Style.FILL
        super.draw(canvas)
    }

    override fun setPercent(percent: Float) {
        // currentPosition is compared in degrees, so 0.25 maps to 90, and an unchanged value is
        // skipped.
        if (currentPosition != 360 * percent) {
            super.setPercent(percent)
        }
    }
}
