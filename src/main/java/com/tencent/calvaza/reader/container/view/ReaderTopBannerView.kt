/*
 * Slides the banner down into place from above its top edge, and back up out of view, using the
 * view's property animator. Each direction keeps a flag that is set when its animation starts and
 * cleared on end or cancel, so a call made while that animation runs returns at once. The exit
 * path passes start, repeat and end events on to an optional caller listener.
 */
package com.tencent.calvaza.reader.container.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

class ReaderTopBannerView : FrameLayout {
    /**
     * True from the enter animation's start callback until it ends or is cancelled;
     * playEnterAnimation checks it to ignore repeat calls.
     */
    private var mIsPlayEnterAnimation = false
    /**
     * Plays the same role for the exit animation, and is internal, so other code in the module can
     * read or reset it.
     */
    internal var mIsPlayExitAnimation = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun playEnterAnimation() {
        if (mIsPlayEnterAnimation) {
            return
        }
        var thisHeight = this.height
        if (thisHeight == 0) {
            // Not laid out yet, so measure to find the height to slide in from
            this.measure(0, 0)
            thisHeight = this.measuredHeight
        }
        // The banner starts one full height above its resting position: a 120 px banner begins at
        // translationY -120 and slides to 0 over 870 ms.
        this.translationY = -thisHeight.toFloat()
        this.animate()
                .translationY(0f)
                .setDuration(870)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        mIsPlayEnterAnimation = false
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mIsPlayEnterAnimation = false
                    }

                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        mIsPlayEnterAnimation = true
                    }
                })
                .start()
    }

    fun playExitAnimation(listener: AnimatorListenerAdapter?) {
        if (mIsPlayExitAnimation) {
            return
        }
        // Moves up by the current laid-out height over 600 ms with an accelerate-decelerate curve;
        // unlike the entry path, nothing is measured here.
        this.animate()
                .translationY(-this@ReaderTopBannerView.height.toFloat())
                .setDuration(600)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        mIsPlayExitAnimation = false
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mIsPlayExitAnimation = false
                        // The flag is cleared before the caller hears the end, so that callback
                        // may start a new exit; cancel is not passed on.
                        listener?.onAnimationEnd(animation)
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                        super.onAnimationRepeat(animation)
                        listener?.onAnimationRepeat(animation)
                    }

                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        mIsPlayExitAnimation = true
                        listener?.onAnimationStart(animation)
                    }
                })
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
    }
}
