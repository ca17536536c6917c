/*
 * Measures a delayed, fixed-length animation for a view that is held weakly, so the animator does
 * not keep the view alive.
 */
package com.tencent.calvaza.reader.container

import android.view.View
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

class ReaderStepAnimator(val weakView: WeakReference<View>, val duration: Long, val delay : Long) {
    private var startAnimationTime = 0L
    fun invalidate() {
        weakView.get()?.invalidate()
    }

    fun start() {
        startAnimationTime = System.currentTimeMillis()
        weakView.get()?.postInvalidateDelayed(delay)
    }

    // Progress in [0, 1] since start, after the delay has passed
    fun step(): Float {
        return max(0f, min(1f, ((System.currentTimeMillis() - startAnimationTime - delay) * 1f) / duration))
    }
}
