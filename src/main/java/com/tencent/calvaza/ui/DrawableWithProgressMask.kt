/*
 * A Drawable that draws an optional wrapped drawable, then fills a pie wedge over it in mColor,
 * starting at 12 o'clock and sweeping clockwise by mCurrentPosition degrees (percent × 360). Its
 * size and opacity come from the wrapped drawable, so without one it reports 0 × 0. Construction
 * sets the angle and at once starts a 500 ms animation from 0 up to that angle. setPercent swaps
 * in a new animator running from the current angle to the new one; each update stores the angle
 * and invalidates, and on end the listener receives the final angle.
 */
package com.tencent.calvaza.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable

import com.qmuiteam.qmui.util.p

open class DrawableWithProgressMask(
        internal var mDrawable: Drawable?,
        percent: Float,
        internal var mColor: Int) : Drawable() {
    /**
     * Sweep in degrees; for example, percent 0.25 gives 90, a quarter wedge from 12 to 3 o'clock.
     */
    internal var mCurrentPosition = 0f
    internal lateinit var mValueAnimator: ValueAnimator
    lateinit var mPaint: Paint
    internal lateinit var mDrawableAnimatorListener: DrawableAnimatorListener

    init {
        if (mDrawable != null) {
            // Bounds start at the origin with intrinsic size, matching the oval used in draw.
            mDrawable!!.setBounds(0, 0, mDrawable!!.intrinsicWidth, mDrawable!!.intrinsicHeight)
        }
        mCurrentPosition = percent * 360
        // This must run after mCurrentPosition is set, because init builds the animator toward
        // that angle.
        init()
    }

    @JvmOverloads
    constructor(percent: Float = 0F, color: Int = 0) : this(null, percent, color)

    protected fun addAnimatorListener() {

        mValueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                // The value is a Float because every animator here is built with ofFloat.
                mCurrentPosition = valueAnimator.animatedValue as Float
                invalidateSelf()
            }
        })
        mValueAnimator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                // init installs a no-op listener, so this call has a receiver even when no
                // listener is set.
                mDrawableAnimatorListener.onAnimateEnd(mCurrentPosition)
            }
        })
        mValueAnimator.setDuration(500)
        mValueAnimator.start()
    }

    override fun draw(canvas: Canvas) {
        if (mDrawable != null) {
            mDrawable!!.draw(canvas)
        }
        // The oval uses intrinsic size at the origin rather than getBounds, so the wedge covers
        // the wrapped drawable's area.
        val oval = RectF(0f, 0f, intrinsicWidth.toFloat(), intrinsicHeight.toFloat())
        val startAngle = -90f
        // A start angle of -90 is the top of the oval, a positive sweep runs clockwise, and
        // useCenter true fills a wedge instead of an arc.
        canvas.drawArc(oval, startAngle, mCurrentPosition, true, mPaint)
    }

    override fun getIntrinsicHeight(): Int {
        return if (mDrawable != null) mDrawable!!.intrinsicHeight else 0
    }

    override fun getIntrinsicWidth(): Int {
        return if (mDrawable != null) mDrawable!!.intrinsicWidth else 0
    }

    override fun getOpacity(): Int {
        // 0 equals PixelFormat.UNKNOWN.
        return if (mDrawable != null) mDrawable!!.opacity else 0
    }

    fun init() {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.color = mColor
        mDrawableAnimatorListener = object : DrawableAnimatorListener {
            override fun onAnimateEnd(position: Float) {}
        }
        // Each construction animates from 0 up to the given angle.
        mValueAnimator = ValueAnimator.ofFloat(0F, mCurrentPosition)
        addAnimatorListener()
    }

    override fun setAlpha(alpha: Int) {
        // Alpha and color filter reach only the wrapped drawable, not the wedge paint.
        if (mDrawable != null) {
            mDrawable!!.alpha = alpha
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        if (mDrawable != null) {
            mDrawable!!.colorFilter = colorFilter
        }
    }

    fun setDrawable(drawable: Drawable?) {
        mDrawable = drawable
        if (drawable != null) {
            drawable.setBounds(0, 0, mDrawable!!.intrinsicWidth, mDrawable!!.intrinsicHeight)
        }
        invalidateSelf()
    }

    fun setDrawableAnimatorListener(drawableAnimatorListener: DrawableAnimatorListener) {
        mDrawableAnimatorListener = drawableAnimatorListener
    }

    fun setDrawableInfo(drawable: Drawable?, percent: Float) {
        mDrawable = drawable
        if (drawable != null) {
            drawable.setBounds(0, 0, mDrawable!!.intrinsicWidth, mDrawable!!.intrinsicHeight)
        }
        // The angle is set directly; an animator still running keeps writing its own values on
        // later updates.
        mCurrentPosition = percent * 360
        invalidateSelf()
    }

    open fun setPercent(percent: Float) {
        p.a(mValueAnimator)
        // The animation starts from the current angle; for example, from 90 with percent 0.5 it
        // runs 90 → 180.
        mValueAnimator = ValueAnimator.ofFloat(mCurrentPosition, percent * 360)
        addAnimatorListener()
    }

    fun setPercent(percent: Float, animated: Boolean) {
        if (animated) {
            // The animated path goes through the open setPercent, so a subclass override applies.
            setPercent(percent)
        } else {
            p.a(mValueAnimator)
            mCurrentPosition = percent * 360
            invalidateSelf()
        }
    }

    interface DrawableAnimatorListener {
        fun onAnimateEnd(position: Float)
    }

    companion object {
        private const val TAG = "DrawableWithProgressM"
    }
}
