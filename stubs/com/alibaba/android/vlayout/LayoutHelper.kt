// Stand-in for vlayout (com.alibaba.android.vlayout 1.2.x, not served at a version that resolves), under the minified names the callers use: written from the project's callers on androidx RecyclerView 1.3.
package com.alibaba.android.vlayout

import android.content.Context
import android.view.View

/**
 * How one sub-adapter's items are laid out: margins and paddings round the whole block, and (in
 * subclasses) columns and gaps. The delegate adapter turns this into span sizes of the
 * VirtualLayoutManager's grid and into item offsets.
 */
abstract class LayoutHelper {
    val margins = IntArray(4)
    val paddings = IntArray(4)

    /** Columns of this block (1 for a one-item-per-row block). */
    open val spanCount: Int get() = 1

    /** Horizontal gap between columns and vertical gap between rows. */
    open val hGap: Int get() = 0
    open val vGap: Int get() = 0

    /** Whether an incomplete last row stretches its items over the empty columns. */
    open val autoExpand: Boolean get() = true

    fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        margins[0] = left; margins[1] = top; margins[2] = right; margins[3] = bottom
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        paddings[0] = left; paddings[1] = top; paddings[2] = right; paddings[3] = bottom
    }

    /** setMargin under its minified name. */
    fun a(left: Int, top: Int, right: Int, bottom: Int) = setMargin(left, top, right, bottom)

    /** setPadding under its minified name. */
    fun b(left: Int, top: Int, right: Int, bottom: Int) = setPadding(left, top, right, bottom)
}

/** LayoutHelper under its minified name. */
typealias b_2 = LayoutHelper

/** LayoutViewFactory: makes the background view of a block. */
interface e_2 {
    fun generateLayoutView(context: Context): View
}
