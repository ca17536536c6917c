/*
 * Draws a spinner by rotating a loading image around the point (width/2, height/2), taking the
 * angle from the progress the base animating drawable passes in. For each frame, calcDrawableIndex
 * maps progress to a degree between 0 and 359. The image is then fetched again and given the
 * current size, colour filter and alpha before it is drawn. Subclasses change the angle range by
 * overriding calcDrawableIndex and reusing lerp.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.qmuiteam.qmui.d.g
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.WRAnimateDrawable

open class InfiniteLoadingDrawable(private val context: Context) : WRAnimateDrawable() {

    companion object {
        const val loadingStartIndex = 0
        const val loadingEndIndex = 359
    }

    private var mWidth = context.resources.getDimensionPixelSize(R.dimen.infinite_loading_width)
    private var mHeight = context.resources.getDimensionPixelSize(R.dimen.infinite_loading_height)
    private var mAlpha = 255
    private var mColorFilter: ColorFilter? = null

    /**
     * Size follows the bounds, so the pivot, the fetched image's bounds and the reported intrinsic
     * size all match the area the drawable is given.
     */
    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        mWidth = bounds.width()
        mHeight = bounds.height()
    }

    override fun onDrawProgress(canvas: Canvas, progress: Float) {
        val drawableIndex = calcDrawableIndex(progress)
        val drawable = getDrawable()
        // Saving and restoring keeps the rotation from affecting anything drawn on the canvas
        // afterwards.
        canvas.save()
        canvas.rotate(drawableIndex.toFloat(), mWidth / 2f, mHeight / 2f)
        drawable?.draw(canvas)
        canvas.restore()
    }

    protected open fun calcDrawableIndex(progress: Float): Int {
        return lerp(loadingStartIndex, loadingEndIndex, progress)
    }

    private fun getDrawable(): Drawable? {
        return g.w(context, R.drawable.loading)?.apply {
            setBounds(0, 0, mWidth, mHeight)
            colorFilter = mColorFilter
            alpha = mAlpha
        }
    }

    override fun onOneLoopFinish() {
    }

    override fun getDuration(): Long {
        return 1000
    }

    override fun setAlpha(alpha: Int) {
        if (mAlpha != alpha) {
            mAlpha = alpha
            invalidateSelf()
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mColorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun getIntrinsicWidth(): Int {
        return mWidth
    }

    override fun getIntrinsicHeight(): Int {
        return mHeight
    }

    /**
     * The result truncates toward zero: lerp(0, 359, 0.5f) gives 179, and lerp(45, 90, 0.5f) gives
     * 67.
     */
    protected fun lerp(start: Int, end: Int, progress: Float): Int {
        return start + ((end - start) * progress).toInt()
    }
}
