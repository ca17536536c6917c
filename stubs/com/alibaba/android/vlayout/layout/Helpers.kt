// Stand-in for vlayout (com.alibaba.android.vlayout 1.2.x, not served at a version that resolves), under the minified names the callers use: written from the project's callers on androidx RecyclerView 1.3.
package com.alibaba.android.vlayout.layout

import android.view.View
import com.alibaba.android.vlayout.m.b_2

/** One item per row, rows divided by dividerHeight. */
open class LinearLayoutHelper @JvmOverloads constructor(private var dividerHeight: Int = 0) : b_2() {
    override val vGap: Int get() = dividerHeight

    fun setDividerHeight(height: Int) {
        dividerHeight = height
    }
}

/** A block of exactly one full-width item. */
open class SingleLayoutHelper : b_2()

/** Columns of equal width with gaps between them. */
open class GridLayoutHelper @JvmOverloads constructor(private var columns: Int = 4) : b_2() {
    private var horizontalGap = 0
    private var verticalGap = 0
    private var expand = true

    override val spanCount: Int get() = columns.coerceAtLeast(1)
    override val hGap: Int get() = horizontalGap
    override val vGap: Int get() = verticalGap
    override val autoExpand: Boolean get() = expand

    fun setSpanCount(count: Int) { columns = count }
    fun setAutoExpand(autoExpand: Boolean) { expand = autoExpand }
    fun setHGap(gap: Int) { horizontalGap = gap }
    fun setVGap(gap: Int) { verticalGap = gap }
    fun setGap(gap: Int) { horizontalGap = gap; verticalGap = gap }

    /** setAutoExpand under its minified name. */
    fun a(autoExpand: Boolean) = setAutoExpand(autoExpand)
    /** setGap under its minified name. */
    fun e(gap: Int) = setGap(gap)
    /** setHGap under its minified name. */
    fun f(gap: Int) = setHGap(gap)
    /** setVGap under its minified name. */
    fun g(gap: Int) = setVGap(gap)
}

/**
 * A one-item block meant to stick to the start (or end) edge. Here it scrolls with the list like
 * a single block, so no view is ever held stuck: the fixed view is null.
 */
open class StickyLayoutHelper @JvmOverloads constructor(val stickyStart: Boolean = true) : b_2() {
    var fixedView: View? = null
        internal set

    /** The view stuck to the edge now, or null. */
    fun a(): View? = fixedView
}
