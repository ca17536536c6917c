/*
 * Base for looping drawables whose frame depends only on elapsed time within a fixed-length loop.
 * Subclasses give the loop duration and draw one frame for a progress value from 0 to 1. draw
 * computes that progress and, while running, restarts the loop clock once a loop completes and
 * requests the next frame. mRunnable records that start was asked for, and running that frames are
 * being scheduled. Hiding the drawable clears only running, so showing it again resumes.
 */
package com.tencent.calvaza.ui.base

import android.graphics.Canvas
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.AnimationUtils

import androidx.annotation.FloatRange

abstract class WRAnimateDrawable : Drawable(), Animatable {

    private var running = false

    private var mLoopStartTime: Long = 0

    private var mRunnable = false

    abstract fun getDuration(): Long

    abstract fun onDrawProgress(canvas: Canvas,
                                @FloatRange(from = 0.0, to = 1.0) progress: Float)

    abstract fun onOneLoopFinish()

    /**
     * Returns 0 before any start, when startTime is still 0, and clamps to 1 at the end. Example:
     * start 1000, now 1600, duration 1200 gives 0.5. A zero duration yields 1 without dividing.
     */
    protected open fun progress(startTime: Long,
                                nowTime: Long,
                                duration: Long): Float {
        if (startTime == 0L || nowTime <= startTime) {
            return 0f
        }
        return if (nowTime >= startTime + duration) {
            1f
        } else (nowTime - startTime).toFloat() / duration.toFloat()
    }

    /**
     * Starts only if start() was called and frames are not already scheduled, so repeated calls
     * don't reset the loop clock mid-loop.
     */
    private fun tryToStart() {
        if (!mRunnable || running) {
            return
        }
        mLoopStartTime = AnimationUtils.currentAnimationTimeMillis()
        running = true
        invalidateSelf()
    }

    final override fun draw(canvas: Canvas) {
        val currentTime = AnimationUtils.currentAnimationTimeMillis()
        onDrawProgress(canvas, progress(mLoopStartTime, currentTime, getDuration()))
        // Progress is computed before this reset, so the finishing frame draws at 1. The new loop
        // begins at currentTime, dropping any overshoot past the duration.
        if (running && currentTime - mLoopStartTime >= getDuration()) {
            mLoopStartTime = currentTime
            onOneLoopFinish()
        }
        // Each frame schedules the next, which keeps the animation going until running is cleared.
        if (running) {
            invalidateSelf()
        }
    }

    override fun isRunning(): Boolean {
        return running
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        val changed = super.setVisible(visible, restart)
        if (visible) {
            // Restarts on a visibility change, or when restart is requested even without a change.
            // tryToStart still does nothing unless start() was called.
            if (changed || restart) {
                tryToStart()
            }
        } else {
            running = false
        }
        return changed
    }

    override fun start() {
        mRunnable = true
        tryToStart()
    }

    override fun stop() {
        mRunnable = false
        running = false
        invalidateSelf()
    }
}
