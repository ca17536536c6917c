/*
 * Draws a loading spinner by rotating a vector icon about its center. The base animator hands
 * onDrawProgress a progress value, and calcDrawableIndex maps it to an angle in degrees. The icon
 * is then drawn rotated by that angle. Size starts from dimension resources and then follows
 * bounds changes. Alpha and color filter are stored here and stamped onto each icon fetched for
 * drawing.
 */
package com.tencent.calvaza.ui.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.ui.R

open class InfiniteLoadingDrawable(private val context: Context) : WRAnimateDrawable() {

    private var mWidth: Int = context.resources.getDimensionPixelSize(R.dimen.infinite_loading_width)
    private var mHeight: Int = context.resources.getDimensionPixelSize(R.dimen.infinite_loading_height)
    private var mAlpha: Int = 255
    private var mColorFilter: ColorFilter? = null

    /**
     * Loads the icon again on every read and applies the current size, filter and alpha, so setter
     * changes show up on the next frame.
     */
    private val drawable: Drawable?
        get() {
            val drawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.loading)
            drawable?.run {
                setBounds(0, 0, mWidth, mHeight)
                colorFilter = mColorFilter
                alpha = mAlpha
            }
            return drawable
        }

    protected open fun calcDrawableIndex(progress: Float) = lerp(loadingStartIndex, loadingEndIndex, progress)

    /**
     * Integer interpolation with the fraction truncated toward zero: lerp(0, 359, 0.5f) gives 0 +
     * 179 = 179.
     */
    protected fun lerp(start: Int, end: Int, progress: Float) =
        start + ((end - start) * progress).toInt()

    override fun getDuration(): Long {
        return 1000
    }

    override fun onOneLoopFinish() {
    }

    override fun getIntrinsicHeight(): Int {
        return mHeight
    }

    override fun getIntrinsicWidth(): Int {
        return mWidth
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        mWidth = bounds.width()
        mHeight = bounds.height()
    }

    override fun onDrawProgress(canvas: Canvas, progress: Float) {
        val drawableIndex = calcDrawableIndex(progress)
        val drawable = drawable
        canvas.save()
        // Pivoting on the center makes the icon spin in place; save/restore keeps the rotation
        // from affecting later drawing on the same canvas.
        canvas.rotate(drawableIndex.toFloat(), mWidth.toFloat() / 2, mHeight.toFloat() / 2)
        drawable?.draw(canvas)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        // Invalidating only on a real change avoids needless redraws.
        if (mAlpha != alpha) {
            mAlpha = alpha
            invalidateSelf()
        }
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mColorFilter = colorFilter
        invalidateSelf()
    }

    companion object {

        const val loadingStartIndex = 0
        const val loadingEndIndex = 359
    }
}
