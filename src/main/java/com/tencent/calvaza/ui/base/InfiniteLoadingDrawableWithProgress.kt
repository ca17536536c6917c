/*
 * Makes the spinner's angle follow a pull gesture. In Pulling, the caller sets pullingProgress
 * directly. Fling runs one timed sweep, and at the end of that loop it switches to Looping for
 * full turns. Each state sets the angle range that progress is mapped into.
 */
package com.tencent.calvaza.ui.base

import android.content.Context

class InfiniteLoadingDrawableWithProgress(context: Context) : InfiniteLoadingDrawable(context) {

    enum class State(val lowIndex: Int, val highIndex: Int) {
        Pulling(0, 45),
        Fling(45, 90),
        Looping(loadingStartIndex, loadingEndIndex)
    }

    /**
     * For example, Pulling at progress 0.5 gives 0 + (45 * 0.5).toInt() = 22 degrees; Fling at the
     * same progress gives 67.
     */
    override fun calcDrawableIndex(progress: Float) = lerp(state.lowIndex, state.highIndex, progress)
    override fun onOneLoopFinish() {
        super.onOneLoopFinish()
        if (state == State.Fling) {
            state = State.Looping
        }
    }

    override fun progress(startTime: Long, currentTime: Long, duration: Long): Float {
        return when (state) {
            State.Pulling -> pullingProgress
            State.Fling, State.Looping -> super.progress(startTime, currentTime, duration)
        }
    }

    var pullingProgress = 0f
        set(value) {
            if (field != value) {
                field = value
                invalidateSelf()
            }
        }

    var state = State.Pulling
        set(value) {
            if (field != value) {
                field = value
                invalidateSelf()
            }
        }

}
