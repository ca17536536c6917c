package com.tencent.calvaza.ui.imageview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max
import kotlin.math.min

/**
 * An image view that fits its image (scale 1 = fit inside the view, centred), and lets the user
 * pinch between the min and max scale, drag a zoomed image within its edges, double-tap to zoom in
 * or back, and fling. A single tap clicks the view. reset() goes back to the fitted image.
 */
open class GestureImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var minScale = 1f
    private var maxScale = 5f
    /** The zoom over the fitted image. */
    private var scale = 1f
    private var fitScale = 1f
    private val drawMatrix = Matrix()
    private var listener: GestureImageViewListener? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomTo(scale * detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            listener?.onTouch(e.x, e.y)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()

        override fun onDoubleTap(e: MotionEvent): Boolean {
            val target = if (scale > minScale) minScale else min(maxScale, minScale * 2f)
            zoomTo(target, e.x, e.y)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (scaleDetector.isInProgress) return false
            moveBy(-distanceX, -distanceY)
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            listener?.onFling()
            return false
        }
    })

    init {
        super.setScaleType(ScaleType.MATRIX)
    }

    /** The scale type the image fits by is always centre-inside; the view draws through a matrix. */
    override fun setScaleType(scaleType: ScaleType?) {
        super.setScaleType(ScaleType.MATRIX)
    }

    fun setMinScale(minScale: Float) {
        this.minScale = minScale
        if (scale < minScale) zoomTo(minScale, width / 2f, height / 2f)
    }

    fun setMaxScale(maxScale: Float) {
        this.maxScale = maxScale
    }

    fun getScale(): Float = scale

    fun setGestureImageViewListener(listener: GestureImageViewListener?) {
        this.listener = listener
    }

    /** The width the image takes on screen at its current scale, in px. */
    fun getScaledWidth(): Int {
        val d = drawable ?: return 0
        return Math.round(d.intrinsicWidth * fitScale * scale)
    }

    fun getScaledHeight(): Int {
        val d = drawable ?: return 0
        return Math.round(d.intrinsicHeight * fitScale * scale)
    }

    /** Back to the image fitted and centred at the min scale. */
    fun reset() {
        scale = minScale
        fit()
    }

    override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
        super.setImageDrawable(drawable)
        reset()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        reset()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (drawable == null) return super.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    private fun fit() {
        val d = drawable
        if (d == null || width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) {
            drawMatrix.reset()
            imageMatrix = drawMatrix
            return
        }
        fitScale = min(width.toFloat() / d.intrinsicWidth, height.toFloat() / d.intrinsicHeight)
        val s = fitScale * scale
        drawMatrix.reset()
        drawMatrix.postScale(s, s)
        drawMatrix.postTranslate((width - d.intrinsicWidth * s) / 2f, (height - d.intrinsicHeight * s) / 2f)
        imageMatrix = drawMatrix
        invalidate()
    }

    private fun zoomTo(target: Float, focusX: Float, focusY: Float) {
        if (drawable == null) return
        val newScale = max(minScale, min(maxScale, target))
        val factor = newScale / scale
        scale = newScale
        drawMatrix.postScale(factor, factor, focusX, focusY)
        keepInBounds()
        listener?.onScale(scale, focusX, focusY)
    }

    private fun moveBy(dx: Float, dy: Float) {
        drawMatrix.postTranslate(dx, dy)
        keepInBounds()
        val rect = imageRect() ?: return
        listener?.onPosition(rect.centerX(), rect.centerY())
    }

    private fun imageRect(): RectF? {
        val d = drawable ?: return null
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        drawMatrix.mapRect(rect)
        return rect
    }

    /** A side smaller than the view is centred; a larger one may not leave a gap at its edges. */
    private fun keepInBounds() {
        val rect = imageRect() ?: return
        val dx = when {
            rect.width() <= width -> (width - rect.width()) / 2f - rect.left
            rect.left > 0 -> -rect.left
            rect.right < width -> width - rect.right
            else -> 0f
        }
        val dy = when {
            rect.height() <= height -> (height - rect.height()) / 2f - rect.top
            rect.top > 0 -> -rect.top
            rect.bottom < height -> height - rect.bottom
            else -> 0f
        }
        drawMatrix.postTranslate(dx, dy)
        imageMatrix = drawMatrix
        invalidate()
    }
}
