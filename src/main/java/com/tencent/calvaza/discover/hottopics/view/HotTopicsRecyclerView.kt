/*
 * A vertical list that measures to the full height of its content and leaves scrolling to an
 * enclosing container.
 */
package com.tencent.calvaza.discover.hottopics.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.tencent.calvaza.ui.base.WRRecyclerView

class HotTopicsRecyclerView(context: Context) : WRRecyclerView(context) {

    init {
        setNestedScrollingEnabled(false)
        layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Measure with an effectively unbounded height so every item is laid out
        val newHeightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 3, View.MeasureSpec.AT_MOST)
        // The shifted size fits inside the bits MeasureSpec keeps for size, and AT_MOST lets the
        // height shrink to the content.
        super.onMeasure(widthSpec, newHeightSpec)
    }

}
