/*
 * Draws a three-dot loading indicator whose dots fade in and out in a staggered wave. Attaching to
 * a window builds one infinite, reversing alpha animator per dot. Each animator writes its dot's
 * alpha into a shared array and invalidates, and onDraw reads that array. Detaching cancels the
 * animators and clears the list, so the next attach starts fresh. Height is forced to a fixed
 * value while width follows the parent.
 */
package com.tencent.calvaza.reader.container.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import org.jetbrains.anko.dip

class DotLoadingView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {
    private val dotRadius = context.dip(3).toFloat()
    private val dotSpacing = context.dip(6).toFloat()
    private val dotCount = 3
    private val animationDuration = 600L
    private val paint = Paint()
    private val minAlpha = .2f
    private val maxAlpha = .6f
    /**
     * One alpha slot per dot, seeded as a gradient so the first frame already looks staggered,
     * then overwritten by the animators.
     */
    private val alphaValues = floatArrayOf(minAlpha, .4f, .6f)
    private var animators: MutableList<Animator>? = null

    private fun startAnimation() {
        animators = mutableListOf<Animator>()
        for(i in 0 until dotCount){
            val animator = ValueAnimator.ofFloat(minAlpha, maxAlpha).apply {
                duration = animationDuration
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                interpolator = LinearInterpolator()
                // Staggers the dots: 600 / 3 = 200, so the delays are 0, 200 and 400 ms.
                startDelay = animationDuration / dotCount * i
                addUpdateListener { animator ->
                    alphaValues[i] = animator.animatedValue as Float
                    invalidate()
                }
            }
            animators?.add(animator)
        }

        AnimatorSet().apply {
            playTogether(this@DotLoadingView.animators)
            start()
        }
    }

    private fun stopAnimation() {
        animators?.forEach {
            it.cancel()
        }
        animators = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = height.toFloat() / 2
        // Centres the row: the dots span 0 to 30dp with centres at 3, 15 and 27dp, and dotSpacing
        // * 2.5 is 15dp, so the middle dot lands on width / 2.
        canvas.translate(width.toFloat() / 2 - dotSpacing * 2.5f, 0f)
        for (i in 0 until dotCount) {
            val cx = dotRadius + i * (dotRadius * 2 + dotSpacing)
            val alpha = alphaValues[i]
            // Maps the 0.2..0.6 range to a paint alpha of 51..153.
            paint.alpha = (alpha * 255).toInt()
            canvas.drawCircle(cx, cy, dotRadius, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is always EXACTLY 2 * 3dp + 24dp = 30dp, while the width spec passes through
        // unchanged.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec((dotRadius * 2 + context.dip(24)).toInt(), MeasureSpec.EXACTLY))
    }

    init {
        paint.apply {
            color = Color.BLACK
            isAntiAlias = true
        }
    }
}
