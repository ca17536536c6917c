/*
 * Frame layout that can slide itself up into place from one own-height below while fading from
 * transparent to opaque, over 200 ms with deceleration.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation

import com.tencent.calvaza.ui._WRFrameLayout

class AnimatedShowUpLayout(context: Context) : _WRFrameLayout(context) {
    private val mAnimationDuration = 200

    private fun animateUp() {
        val translate = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
        val alpha = AlphaAnimation(0f, 1f)
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(translate)
        animationSet.addAnimation(alpha)
        animationSet.interpolator = DecelerateInterpolator()
        animationSet.duration = mAnimationDuration.toLong()
        // fillAfter keeps the final translation and alpha applied after the set ends, instead of
        // snapping back.
        animationSet.fillAfter = true
        this.startAnimation(animationSet)
    }
}
