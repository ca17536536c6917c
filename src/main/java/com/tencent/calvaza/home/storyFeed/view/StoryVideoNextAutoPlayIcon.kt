/*
 * Shows an image button with a white ring that fills clockwise from the top as a countdown.
 * autoProgress runs a ValueAnimator from 0 to 1 over the given duration, and each update stores
 * the progress and redraws. An update at 1 calls onEndAction. cancel stops the animator, resets
 * the progress and clears the ring.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.h

class StoryVideoNextAutoPlayIcon(context: Context): QMUIAlphaImageButton(context) {
    private val progressPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeWidth = h.b(context, 2).toFloat()
    }
    private val arcOval: RectF = RectF()
    private var progress = 0f
    private var animator: ValueAnimator? = null
    /**
     * onEndAction runs on every update whose value is at least 1, before the new progress is
     * stored.
     */
    private val animatorListener = ValueAnimator.AnimatorUpdateListener {
        val progress = it.animatedValue as Float
        if(progress >= 1f) {
            onEndAction?.invoke()
        }
        this.progress = progress
        invalidate()
    }
    var onEndAction: (() -> Unit)? = null

    init {
        setChangeAlphaWhenPress(true)
        h.b(context, 1).let {
            setPadding(it, it, it, it)
        }
    }

    /**
     * cancel resets progress to 0 first, so the animator is built from 0 and always runs the full
     * 0 to 1 span over the given duration.
     */
    fun autoProgress(duration: Long) {
        cancel()
        if(progress >= 1f) {
            progress = 0f
        }
        animator = ValueAnimator.ofFloat(progress, 1f).apply {
            addUpdateListener(animatorListener)
            this.duration = duration
        }
        animator?.start()
    }

    fun cancel() {
        progress = 0f
        // The listener is removed before cancelling, so no later update can write progress or call
        // onEndAction after the reset.
        animator?.removeAllUpdateListeners()
        animator?.pause()
        animator?.cancel()
        animator = null
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // The arc's box is the view inset by its padding, the 1-unit padding set in init, so the
        // 2-unit stroke stays inside the view.
        arcOval.left = paddingLeft.toFloat()
        arcOval.right = width.toFloat() - paddingRight
        arcOval.top = paddingTop.toFloat()
        arcOval.bottom = height.toFloat() - paddingBottom
        if(progress > 0) {
            // A start of 270 degrees is the top; the sweep is 360 times progress, e.g. 0.5 draws
            // the right half of the ring.
            canvas.drawArc(arcOval, 270f, 360f * progress, false, progressPaint)
        }
    }
}
