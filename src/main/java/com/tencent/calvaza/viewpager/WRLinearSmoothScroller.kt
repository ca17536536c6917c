/*
 * LinearSmoothScroller that, once its target view is laid out, scrolls by the distance the given
 * SnapHelper computes rather than by its own alignment. Its scroll time is fixed, regardless of
 * distance.
 */
package com.tencent.calvaza.viewpager

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import kotlin.math.abs

class WRLinearSmoothScroller(
        context: Context,
        private val snapHelper: SnapHelper
): LinearSmoothScroller(context) {

    override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
        val layoutManager = this.layoutManager ?: return
        // Stops without updating the action if there is no layout manager or no snap distance.
        val distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, targetView) ?: return
        val dx = distance[0]
        val dy = distance[1]
        // LinearSmoothScroller derives deceleration time from calculateTimeForScrolling, so with
        // the fixed value below every snap takes the same time whatever the larger axis distance
        // is.
        val time = calculateTimeForDeceleration(maxOf(abs(dx), abs(dy)))

        if (time > 0) {
            action.update(dx, dy, time, mDecelerateInterpolator)
        }
    }

    /**
     * Ignores dx, so both the search phase and the final snap use the same 150 ms regardless of
     * distance.
     */
    override fun calculateTimeForScrolling(dx: Int): Int {
        return NORMAL_SCROLL_DURATION
    }

    companion object {
        private const val NORMAL_SCROLL_DURATION = 150
    }
}
