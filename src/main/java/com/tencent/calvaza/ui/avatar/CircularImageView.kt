package com.tencent.calvaza.ui.avatar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view whose picture is clipped to a circle (or, once a border radius is set, to a
 * rounded rectangle), with an optional border stroked inside its edge. Avatars, covers and cards
 * use it.
 */
open class CircularImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clipPath = Path()
    private val bounds = RectF()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /** Border width in pixels; 0 draws no border. */
    var borderWidth: Int = 0
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    @ColorInt
    var borderColor: Int = 0
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    /**
     * Corner radius in pixels. 0 (the default) keeps the circle; a positive radius clips to a
     * rounded rectangle instead.
     */
    private var mBorderRadius: Int = 0

    fun setBorderRadius(radius: Int) {
        if (mBorderRadius != radius) {
            mBorderRadius = radius
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        if (w <= 0f || h <= 0f) {
            return
        }
        bounds.set(0f, 0f, w, h)
        clipPath.reset()
        if (mBorderRadius > 0) {
            clipPath.addRoundRect(bounds, mBorderRadius.toFloat(), mBorderRadius.toFloat(), Path.Direction.CW)
        } else {
            clipPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW)
        }
        val saveCount = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(saveCount)

        if (borderWidth > 0 && borderColor != 0) {
            // The stroke is centred on its path, so the path is inset by half the width to keep
            // the whole border inside the view.
            val half = borderWidth / 2f
            borderPaint.strokeWidth = borderWidth.toFloat()
            borderPaint.color = borderColor
            if (mBorderRadius > 0) {
                bounds.set(half, half, w - half, h - half)
                val r = Math.max(0f, mBorderRadius - half)
                canvas.drawRoundRect(bounds, r, r, borderPaint)
            } else {
                canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2 - half, borderPaint)
            }
        }
    }
}
