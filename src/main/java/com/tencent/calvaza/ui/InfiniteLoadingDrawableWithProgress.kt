/*
 * Extends the spinner so its angle can follow a pull gesture before it switches to timed spinning.
 * In Pulling, progress is pullingProgress and the angle covers 0 to 45 degrees. In Fling, the base
 * timer drives the angle from 45 to 90 degrees. When onOneLoopFinish runs during Fling, the state
 * moves to Looping, which turns the full 0 to 359 degrees.
 */
package com.tencent.calvaza.ui

import android.content.Context

class InfiniteLoadingDrawableWithProgress(context: Context) : InfiniteLoadingDrawable(context) {

    enum class State(val lowIndex: Int, val highIndex: Int) {
        Pulling(loadingStartIndex, 45),
        Fling(Pulling.highIndex, 90),
        Looping(loadingStartIndex, loadingEndIndex)
    }

    var pullingProgress = 0f
        get() = field
        set(value) {
            // The drawable redraws only when the value changes, so repeated identical pull updates
            // cause no redraw.
            if (field != value) {
                field = value
                invalidateSelf()
            }
        }

    var state: State = State.Pulling
        get() = field
        set(value) {
            if (field != value) {
                field = value
                invalidateSelf()
            }
        }

    override fun progress(startTime: Long, duration: Long, elapsed: Long): Float {
        return when (state) {
            State.Pulling -> {
                pullingProgress
            }
            State.Fling -> {
                super.progress(startTime, duration, elapsed)
            }
            State.Looping -> {
                super.progress(startTime, duration, elapsed)
            }
        }
    }

    override fun calcDrawableIndex(progress: Float): Int {
        return lerp(state.lowIndex, state.highIndex, progress)
    }

    override fun onOneLoopFinish() {
        super.onOneLoopFinish()
        if (state == State.Fling) {
            state = State.Looping
        }
    }
}
