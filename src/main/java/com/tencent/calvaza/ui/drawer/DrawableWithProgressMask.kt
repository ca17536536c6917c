/*
 * A Drawable that draws an optional wrapped drawable and then a filled pie wedge over it in
 * mColor. currentPosition holds the wedge's sweep in degrees, which is 360 times a 0–1 percent.
 * Each new ValueAnimator gets its listeners from addAnimatorListener and runs for 500 ms, moving
 * the sweep and invalidating on each frame. When it ends, it reports the final angle to
 * mDrawableAnimatorListener.
 */
package com.tencent.calvaza.ui.drawer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.qmuiteam.qmui.util.QMUIViewHelper

public open class DrawableWithProgressMask(
        internal var mDrawable: Drawable?,
        percent: Float,
        internal var mColor: Int
) : Drawable() {
    internal lateinit var mValueAnimator: ValueAnimator

    public lateinit var mPaint: Paint

    /**
     * Sweep angle in degrees; percent 0.25 gives 90.
     */
    public var currentPosition: Float = 0f
        protected set
    internal lateinit var mDrawableAnimatorListener: DrawableAnimatorListener

    @JvmOverloads
    constructor(percent: Float = 0f, maskColor: Int = 0) : this(null, percent, maskColor)

    /**
     * The wrapped drawable is bounded to its own intrinsic size, so the wedge rectangle in draw
     * lines up with it.
     */
    init {
        mDrawable?.let {
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
        }
        currentPosition = 360 * percent
        // init starts an animation from 0 to the initial sweep, so a percent of 0.5 grows the
        // wedge from 0 to 180 degrees over 500 ms.
        init()
    }

    interface DrawableAnimatorListener {
        fun onAnimateEnd(value: Float)
    }

    public fun setDrawableAnimatorListener(drawableAnimatorListener: DrawableAnimatorListener) {
        mDrawableAnimatorListener = drawableAnimatorListener
    }

    override fun setAlpha(alpha: Int) {
        mDrawable?.alpha = alpha
    }

    /**
     * With no wrapped drawable this returns 0.
     */
    override fun getOpacity(): Int {
        return if (mDrawable != null) {
            mDrawable!!.opacity
        } else 0
    }

    /**
     * The wedge starts at -90 degrees (12 o'clock) and sweeps clockwise. useCenter true fills it
     * as a pie slice. It fits the intrinsic size, so it is empty when there is no drawable.
     */
    override fun draw(canvas: Canvas) {
        mDrawable?.let {
            it.draw(canvas)
        }

        val arcRectF = RectF()
        arcRectF.set(0f, 0f, intrinsicWidth.toFloat(), intrinsicHeight.toFloat())
        canvas.drawArc(arcRectF, -90f, currentPosition, true, mPaint)
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mDrawable?.let {
            it.colorFilter = colorFilter
        }

    }

    fun init() {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = mColor
        }
        // A no-op listener so that onAnimationEnd can call it before any listener is set.
        mDrawableAnimatorListener = object : DrawableAnimatorListener {
            override fun onAnimateEnd(value: Float) {}
        }
        mValueAnimator = ValueAnimator.ofFloat(0f, currentPosition)
        addAnimatorListener()
    }

    override fun getIntrinsicWidth(): Int {
        return mDrawable?.intrinsicWidth ?: 0
    }

    override fun getIntrinsicHeight(): Int {
        return mDrawable?.intrinsicHeight ?: 0
    }

    /**
     * Sets the drawable and the sweep at once, with no animation.
     */
    public fun setDrawableInfo(drawable: Drawable?, percent: Float) {
        mDrawable = drawable
        mDrawable?.let {
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
        }

        currentPosition = percent * 360
        invalidateSelf()
    }

    public fun setDrawable(drawable: Drawable?) {
        mDrawable = drawable
        mDrawable?.let {
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
        }

        invalidateSelf()
    }

    /**
     * Cancels the running animation and animates from the current sweep to the new one. At 90
     * degrees, percent 0.5 animates 90 to 180.
     */
    public open fun setPercent(percent: Float) {
        QMUIViewHelper.clearValueAnimator(mValueAnimator)
        mValueAnimator = ValueAnimator.ofFloat(currentPosition, 360 * percent)
        addAnimatorListener()
    }

    public fun setPercent(percent: Float, animate: Boolean) {
        if (animate) {
            setPercent(percent)
        } else {
            // Clears the animator first, so a running animation cannot overwrite the new sweep.
            QMUIViewHelper.clearValueAnimator(mValueAnimator)
            currentPosition = 360 * percent
            invalidateSelf()
        }
    }

    /**
     * Listeners belong to each animator instance, so this must run after every new ValueAnimator
     * is made. It also starts the animator.
     */
    protected fun addAnimatorListener() {
        mValueAnimator.addUpdateListener { animation ->
            currentPosition = animation.animatedValue as Float
            invalidateSelf()
        }
        mValueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mDrawableAnimatorListener.onAnimateEnd(currentPosition)
            }
        })
        mValueAnimator.duration = 500
        mValueAnimator.start()
    }

    companion object {
        private const val TAG = "DrawableWithProgressM"
    }
}
