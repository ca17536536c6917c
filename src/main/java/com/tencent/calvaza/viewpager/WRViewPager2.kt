/*
 * ViewPager2 subclass set up for immediate page changes. It keeps one offscreen page on each side,
 * lets pages draw into padding, replaces item animations with DisableAllItemAnimator, selects the
 * default touch slop and turns off overscroll effects. It exposes the inner RecyclerView and its
 * LinearLayoutManager so callers can walk the page views that are currently attached.
 * setCurrentItem(item) jumps without animation, and every page-switch request is logged.
 */
package com.tencent.calvaza.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View
import android.viewpager2.widget.ViewPager2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.easylog.ELog

@SuppressLint("RestrictedApi")
open class WRViewPager2@JvmOverloads constructor(context: Context) : ViewPager2(context) {

    init {
        offscreenPageLimit = 1

        // mRecyclerView is ViewPager2's restricted internal field, which is why the class
        // suppresses RestrictedApi.
        mRecyclerView.let { recyclerView ->
            recyclerView.clipToPadding = false

            // 禁用动画
            recyclerView.itemAnimator = DisableAllItemAnimator()

            recyclerView.scrollingTouchSlop = 0 // RecyclerView.TOUCH_SLOP_DEFAULT
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    /**
     * Walks the currently attached children in layout order, not adapter order, and returns the
     * first one the predicate accepts, or null.
     */
    fun findFirstPage(action: (View) -> Boolean): View? {
        val layoutManager = this.layoutManager
        val childCount = layoutManager.childCount
        for (index in 0 until childCount) {
            val child = layoutManager.getChildAt(index) ?: continue
            if (action(child)) {
                return child
            }
        }
        return null
    }

    fun forEachPage(action: (View) -> Unit) {
        val layoutManager = this.layoutManager
        val childCount = layoutManager.childCount
        for (index in 0 until childCount) {
            action(layoutManager.getChildAt(index) ?: continue)
        }
    }

    /**
     * The cast throws ClassCastException if the RecyclerView's layout manager has been replaced by
     * one that is not a LinearLayoutManager.
     */
    val layoutManager: LinearLayoutManager
        get() {
            return mRecyclerView.layoutManager as LinearLayoutManager
        }

    val recyclerView: RecyclerView
        get() {
            return mRecyclerView
        }

    override fun setCurrentItem(item: Int) {
        // The single-argument form always jumps without smooth scrolling, instead of ViewPager2's
        // default animated switch.
        setCurrentItem(item, false)
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        ELog.log(Log.INFO, TAG, "setCurrentItem[$item, $smoothScroll]")
        super.setCurrentItem(item, smoothScroll)
    }

    companion object {
        private const val TAG = "WRViewPager2"
    }
}
