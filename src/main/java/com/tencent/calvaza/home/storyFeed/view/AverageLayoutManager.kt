/*
 * Makes a vertical list share its height evenly among the items that should fit on screen. When
 * itemMinHeight is nonzero, measureChildWithMargins sets each child's height to ceil((height -
 * excludeContentHeight) / displayTotalItemCount()). It then re-measures the child only when its
 * current size no longer matches the new specs.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.ceil

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

@StabilityInferred(parameters = 0)
open class AverageLayoutManager(val context: Context) : LinearLayoutManager(context) {
    var itemMinHeight: Int = 0
    var excludeContentHeight: Int = 0
    /**
     * With height 1000, excludeContentHeight 100 and itemMinHeight 200, integer division gives 4
     * items, so each item gets ceil(900 / 4) = 225.
     */
    var displayTotalItemCount: () -> Int = {
        (height - excludeContentHeight) / itemMinHeight
    }

    private fun _isMeasurementUpToDate(childSize: Int, spec: Int, dimension: Int): Boolean {
        val specMode = View.MeasureSpec.getMode(spec)
        val specSize = View.MeasureSpec.getSize(spec)
        // A fixed positive layout size that differs from the view's current size means the cached
        // measurement is stale, whatever the spec mode.
        if (dimension > 0 && childSize != dimension) {
            return false
        }
        when (specMode) {
            View.MeasureSpec.UNSPECIFIED -> {
                return true
            }
            View.MeasureSpec.AT_MOST -> {
                return specSize >= childSize
            }
            View.MeasureSpec.EXACTLY -> {
                return specSize == childSize
            }
        }
        return false
    }

    fun _shouldMeasureChild(
        child: View,
        widthSpec: Int,
        heightSpec: Int,
        lp: RecyclerView.LayoutParams
    ): Boolean {
        // Skips child.measure when the cache is enabled, no layout is pending, and both current
        // sizes still satisfy their specs.
        return child.isLayoutRequested || !isMeasurementCacheEnabled() ||
                !_isMeasurementUpToDate(child.width, widthSpec, lp.width) ||
                !_isMeasurementUpToDate(child.height, heightSpec, lp.height)
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(matchParent, wrapContent)
    }

    /**
     * A null callback leaves the even height on for every child; only a false result gives a child
     * its normal measurement.
     */
    var shouldCustomItemViewHeight: ((View) -> Boolean)? = null
    override fun measureChildWithMargins(child: View, widthUsed: Int, heightUsed: Int) {
        if (itemMinHeight == 0 || shouldCustomItemViewHeight?.invoke(child) == false) {
            super.measureChildWithMargins(child, widthUsed, heightUsed)
            return
        }
        // 按可显示的条目数平分可用高度
        val itemHeight = ceil((height - excludeContentHeight).toFloat() / displayTotalItemCount()).toInt()
        val lp = child.layoutParams as RecyclerView.LayoutParams
        // Writing the height into the layout params makes getChildMeasureSpec return an EXACTLY
        // spec of itemHeight.
        lp.height = itemHeight
        val widthSpec = getChildMeasureSpec(
            width,
            widthMode,
            paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin + widthUsed, lp.width,
            canScrollHorizontally()
        )
        val heightSpec = getChildMeasureSpec(
            height,
            heightMode,
            paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin + heightUsed, lp.height,
            canScrollVertically()
        )

        if (_shouldMeasureChild(child, widthSpec, heightSpec, lp)) {
            child.measure(widthSpec, heightSpec)
        }
    }
}
