/*
 * SnapHelper for a ViewPager2's RecyclerView that only ever snaps to children at even adapter
 * positions, so pages settle in pairs. findSnapView chooses the even child whose start edge lies
 * nearest the padded start, and findTargetSnapPosition chooses the nearest even child ahead of or
 * behind that edge, based on the sign of the fling velocity. calculateDistanceToFinalSnap returns
 * the offset that brings a chosen child's start onto the padded start. Orientation helpers are
 * cached and rebuilt when the layout manager changes. createScroller hands smooth scrolls to
 * WRLinearSmoothScroller, which calls back into calculateDistanceToFinalSnap.
 */
package com.tencent.calvaza.viewpager

import android.view.View
import android.viewpager2.widget.ViewPager2
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import kotlin.math.abs

class DoublePagerSnapHelper(private val viewPager: ViewPager2): SnapHelper() {

    private var mVerticalHelper: OrientationHelper? = null
    private var mHorizontalHelper: OrientationHelper? = null

    private fun distanceToStart(targetView: View, helper: OrientationHelper): Int {
        // A positive result means the view starts after the padded start; for example, a decorated
        // start of 120 with 20 padding gives 100.
        return helper.getDecoratedStart(targetView) - helper.startAfterPadding
    }

    private fun findFirstPageView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {
        if (layoutManager.childCount == 0) {
            return null
        }

        var closestChild: View? = null
        val containStart = helper.startAfterPadding
        var absClosest = Integer.MAX_VALUE

        forEachChild(layoutManager) { view, _ ->
            val absDistance = abs(helper.getDecoratedStart(view) - containStart)

            // The strict comparison keeps the earlier child when two are equally close.
            if (absDistance < absClosest) {
                absClosest = absDistance
                closestChild = view
            }
        }

        return closestChild
    }

    private fun forEachChild(layoutManager: RecyclerView.LayoutManager, action: (View, Int) -> Unit) {
        val childCount = layoutManager.childCount
        for (index in 0 until childCount) {
            val child = layoutManager.getChildAt(index) ?: continue
            val position = layoutManager.getPosition(child)

            // Infix and binds tighter than ==, so this reads (position and 1) == 0: position 4
            // passes, while 5 and NO_POSITION (−1) are skipped.
            if (position and 0x1 == 0) {
                // 仅选择偶数页
                action(child, position)
            }
        }
    }

    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        // The cached helper is reused only if it was built for this same layout manager; otherwise
        // a new one replaces it.
        return mHorizontalHelper?.let {
            if (it.layoutManager != layoutManager) {
                null
            } else {
                it
            }
        } ?: OrientationHelper.createHorizontalHelper(layoutManager).also {
            mHorizontalHelper = it
        }
    }

    private fun getOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper? {
        // Vertical scrolling is checked first, so a manager that scrolls both ways is treated as
        // vertical.
        return if (layoutManager.canScrollVertically()) {
            getVerticalHelper(layoutManager)
        } else if (layoutManager.canScrollHorizontally()) {
            getHorizontalHelper(layoutManager)
        } else {
            null
        }
    }

    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return mVerticalHelper?.let {
            if (it.layoutManager != layoutManager) {
                null
            } else {
                it
            }
        } ?: OrientationHelper.createVerticalHelper(layoutManager).also {
            mVerticalHelper = it
        }
    }

    private fun isForwardFling(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Boolean {
        return if (layoutManager.canScrollHorizontally()) {
            // Forward means a positive velocity along whichever axis the manager scrolls.
            velocityX > 0
        } else {
            velocityY > 0
        }
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        // Index 0 holds x and index 1 holds y; an axis that cannot scroll stays 0.
        return IntArray(2).also { out ->
            if (layoutManager.canScrollVertically()) {
                out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager))
            }
            if (layoutManager.canScrollHorizontally()) {
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager))
            }
        }
    }

    override fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? {
        // Returning null here makes SnapHelper skip fling snapping for layout managers that cannot
        // supply a scroll vector.
        if (layoutManager !is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            return null
        }
        return WRLinearSmoothScroller(viewPager.context, this)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        // No snap view is reported during a fake drag, so snapping does not fight the programmatic
        // drag.
        if (viewPager.isFakeDragging || layoutManager.childCount == 0) {
            return null
        }
        return if (layoutManager.canScrollVertically()) {
            findFirstPageView(layoutManager, getVerticalHelper(layoutManager))
        } else if (layoutManager.canScrollHorizontally()) {
            findFirstPageView(layoutManager, getHorizontalHelper(layoutManager))
        } else {
            null
        }
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        if (layoutManager.childCount == 0) {
            return RecyclerView.NO_POSITION
        }
        val helper = getOrientationHelper(layoutManager) ?: return RecyclerView.NO_POSITION

        var closestBefore = RecyclerView.NO_POSITION
        var closestAfter = RecyclerView.NO_POSITION
        // Starting from MIN_VALUE lets the +1 below stay free of overflow while making the test
        // equivalent to offset > closestDistanceBefore.
        var closestDistanceBefore = Integer.MIN_VALUE
        var closestDistanceAfter = Integer.MAX_VALUE

        // For example, with even children at offsets −250 (position 2) and 350 (position 4),
        // closestBefore is 2 and closestAfter is 4; an offset of exactly 0 qualifies for both.
        forEachChild(layoutManager) { view, position ->
            val offset = distanceToStart(view, helper)

            if ((closestDistanceBefore + 1) <= offset && offset <= 0) {
                closestDistanceBefore = offset
                closestBefore = position
            }
            if (offset >= 0 && closestDistanceAfter > offset) {
                closestDistanceAfter = offset
                closestAfter = position
            }
        }

        val forwardDirection = isForwardFling(layoutManager, velocityX, velocityY)
        if (forwardDirection && closestAfter != RecyclerView.NO_POSITION) {
            return closestAfter
        }
        if (!forwardDirection && closestBefore != RecyclerView.NO_POSITION) {
            return closestBefore
        }
        // Returning NO_POSITION when no even child lies on the fling side leaves the position
        // unchanged.
        return RecyclerView.NO_POSITION
    }
}
