package com.tencent.calvaza.ui.avatar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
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

    /**
     * A colour laid over the picture (inside its circle), e.g. to dim an avatar in a dark theme;
     * 0 (the default) lays none. setMaskEnabled(false) hides it without forgetting it.
     */
    @ColorInt
    open var maskColor: Int = 0
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    private var maskEnabled = true

    open fun setMaskEnabled(enabled: Boolean) {
        if (maskEnabled != enabled) {
            maskEnabled = enabled
            invalidate()
        }
    }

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

    /** Property form of [setBorderRadius], for callers that assign or read the radius. */
    var borderRadius: Int
        get() = mBorderRadius
        @JvmName("assignBorderRadius") set(value) = setBorderRadius(value)

    /**
     * Width the picture is scaled to cover; by default the view's own width. Subclasses ask for a
     * larger picture (e.g. to let it overflow the edges), which is then drawn through [getTransformTop].
     */
    open fun getPreferredImageWidth(viewWidth: Int, imageWidth: Int): Int = viewWidth

    /** Height the picture is scaled to cover; by default the view's own height. */
    open fun getPreferredImageHeight(viewHeight: Int, imageHeight: Int): Int = viewHeight

    /** Top of the scaled picture (in view pixels); by default it is centred vertically. */
    open fun getTransformTop(viewHeight: Int, perferredHeight: Int, imageHeight: Int, scale: Float): Float =
        (viewHeight - imageHeight * scale) / 2f

    private val preferredMatrix = Matrix()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyPreferredImageSize()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        applyPreferredImageSize()
    }

    /**
     * When a subclass asks for a picture size other than the view's, the picture is scaled to cover
     * that size (centre-crop style), centred horizontally and placed vertically by [getTransformTop].
     * Done when the view's size or its picture changes.
     */
    private fun applyPreferredImageSize() {
        val d = drawable ?: return
        val dw = d.intrinsicWidth
        val dh = d.intrinsicHeight
        if (dw <= 0 || dh <= 0) return
        val vw = width - paddingLeft - paddingRight
        val vh = height - paddingTop - paddingBottom
        val pw = getPreferredImageWidth(vw, dw)
        val ph = getPreferredImageHeight(vh, dh)
        if (pw == vw && ph == vh) return
        val scale = Math.max(pw.toFloat() / dw, ph.toFloat() / dh)
        preferredMatrix.reset()
        preferredMatrix.setScale(scale, scale)
        preferredMatrix.postTranslate((vw - dw * scale) / 2f, getTransformTop(vh, ph, dh, scale))
        if (scaleType != ScaleType.MATRIX) {
            scaleType = ScaleType.MATRIX
        }
        if (imageMatrix != preferredMatrix) {
            imageMatrix = preferredMatrix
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
        if (maskEnabled && maskColor != 0) {
            canvas.drawColor(maskColor)
        }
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
