package com.tencent.calvaza.comic.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Snapping for the comic page list: the pages scroll freely, only a pay item (the page asking to
 * buy the chapter) snaps, so that when the scroll settles with one on screen it lines up with the
 * list's start edge and shows in full. Flings are not redirected.
 */
class ComicSnapHelper(private val adapter: IAdapter) : SnapHelper() {

    interface IAdapter {
        fun isPayItemView(position: Int): Boolean
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = layoutManager.getDecoratedLeft(targetView) - layoutManager.paddingLeft
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = layoutManager.getDecoratedTop(targetView) - layoutManager.paddingTop
        }
        return out
    }

    /** The pay item on screen, if any; other pages never snap. */
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val position = layoutManager.getPosition(child)
            if (position != RecyclerView.NO_POSITION && adapter.isPayItemView(position)) {
                return child
            }
        }
        return null
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        return RecyclerView.NO_POSITION
    }
}
