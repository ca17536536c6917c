package com.tencent.calvaza.ui.base

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping can be turned off (swipeable = false), so pages then change only
 * through setCurrentItem, as from a tab segment.
 */
open class WRViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    var swipeable: Boolean = true

    /**
     * True while onMeasure runs: ViewPager populates its pages (and calls the adapter's
     * startUpdate/finishUpdate) from there too, and adapters may skip work meant for a real change.
     */
    var isInMeasure: Boolean = false
        private set

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        isInMeasure = true
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } finally {
            isInMeasure = false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (!swipeable || ev == null) {
            return false
        }
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // A pointer index lost between events (multi-touch) is ignored instead of crashing.
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (!swipeable || ev == null) {
            return false
        }
        return try {
            super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
