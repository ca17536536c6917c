/*
 * A horizontal RecyclerView that shows the entries of a BookStoreBanner through
 * BookStoreRankListInnerAdaper. An item decoration and a custom LinearSnapHelper both use
 * leftSpace, so the gaps around items and the point where a fling settles stay aligned. render
 * passes the ImageFetcher to the adapter first and then the data. Click listeners go through this
 * view's property and are forwarded to the adapter.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class BookStoreRankListScrollStyleContainerView(context: Context) : RecyclerView(context) {
    /**
     * Kotlin's property initializer writes the field without calling the setter, so mAdapter,
     * which is assigned later in init, is not touched here. Every later assignment reaches the
     * adapter.
     */
    var onItemClickListener: ((Int) -> Unit)? = null
      set(value) {
          field = value
          mAdapter.onItemClickListener = value
      }
    private val mAdapter: BookStoreRankListInnerAdaper

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mAdapter = BookStoreRankListInnerAdaper()
        adapter = mAdapter

        // If you change this value, both the spacing and the snap position move, because the
        // decoration and the snap helper share it.
        val leftSpace = h.b(context, 16)
        addItemDecoration(object: RecyclerView.ItemDecoration() {
            override fun onDraw(c: Canvas, parent: RecyclerView, state: State) {
                super.onDraw(c, parent, state)
            }

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // Only position 0 gets a leading gap, and every item gets a trailing gap. The list
                // therefore starts with leftSpace, and adjacent items are leftSpace apart rather
                // than twice that.
                val left = if (position == 0) leftSpace else 0
                outRect.set(left, 0, leftSpace, 0)
            }
        })

        // Snaps horizontally so that the target item's left edge sits at leftSpace
        val snapHelper = object: androidx.recyclerview.widget.LinearSnapHelper()  {
            private var mHorizontalHelper: androidx.recyclerview.widget.OrientationHelper? = null

            override fun calculateDistanceToFinalSnap(layoutManager: LayoutManager, targetView: View): IntArray? {
                if (layoutManager.canScrollHorizontally()) {
                    // Returns {dx, 0}. For example, a target whose decorated start is 100 with
                    // leftSpace 48 gives dx 52, which moves that start to 48.
                    return intArrayOf(distanceToLeft(layoutManager, targetView, getHorizontalHelper(layoutManager)), 0)
                }
                return super.calculateDistanceToFinalSnap(layoutManager, targetView)
            }

            private fun distanceToLeft(layoutManager: LayoutManager, targetView: View, helper: androidx.recyclerview.widget.OrientationHelper): Int {
                val childLeft = helper.getDecoratedStart(targetView)
                val containerLeft: Int = leftSpace
                return childLeft - containerLeft
            }

            private fun getHorizontalHelper(layoutManager: LayoutManager): androidx.recyclerview.widget.OrientationHelper {
                // Rebuilt when the layout manager instance changes, so measurements never come
                // from a stale manager.
                if (mHorizontalHelper == null || mHorizontalHelper!!.layoutManager !== layoutManager) {
                    mHorizontalHelper = androidx.recyclerview.widget.OrientationHelper.createHorizontalHelper(layoutManager)
                }
                return mHorizontalHelper!!
            }
        }
        snapHelper.attachToRecyclerView(this)
    }

    fun render(bookStoreBanner: BookStoreBanner, imageFetcher: ImageFetcher) {
        mAdapter.imageFetcher = imageFetcher
        mAdapter.setData(bookStoreBanner)
    }
}
