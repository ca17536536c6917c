/*
 * A base animator listener that removes itself from the animation when it ends or is cancelled.
 * Subclasses that override those callbacks must call super to keep this removal.
 */
package com.tencent.calvaza.reader.container.pageview

import android.animation.Animator

open class ValueAnimatorListener : Animator.AnimatorListener{
    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {
        animation.removeListener(this)
    }

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        animation.removeListener(this)
    }
}
