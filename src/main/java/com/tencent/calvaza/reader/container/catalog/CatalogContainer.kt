/*
 * Describes what a catalog panel exposes to edge-swipe handling. This covers optional hooks with
 * empty defaults, queries about touch sequences and horizontal scrolling, and constants for
 * intercept and touch-event states.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import android.view.View
import com.qmuiteam.qmui.util.QMUIDisplayHelper

interface CatalogContainer {

    fun setSelection() {}

    fun renderExtra() {}

    fun initExtra() {}

    /**
     * @return 是否处理了某个 TouchEvent 序列
     *
     * 处理存在拦截可能性的 TouchEvent 序列终止符，如：Canceled、ActionUp
     * 因此 TouchEvent 序列起始事件，不需要处理
     */
    fun handledTouchEvent(): Int {
        return TOUCH_EVENT_UNHANDLED
    }

    /**
     * 处理边缘滑动时，目录列表是否存在水平滚动
     */
    fun canChildScrollHorizontally(direction: Int): Boolean

    /**
     * Implementers must be Views, since this casts itself. The catalog counts as open only while
     * VISIBLE, not INVISIBLE or GONE.
     */
    fun isCatalogOpen(): Boolean {
        return (this as View).visibility == View.VISIBLE
    }

    companion object {
        /**
         * 处理边缘滑动时，拦截边缘滑动起点入口
         */
        const val INTERCEPT_FUTURE_CAN_HANDLE = 0
        const val INTERCEPT_HANDLING = 1
        const val INTERCEPT_CANNOT_HANDLE = 2

        const val TOUCH_EVENT_START = 0
        const val TOUCH_EVENT_HANDLED = 1
        const val TOUCH_EVENT_UNHANDLED = 2

        fun getCatalogEdgeSlop(context: Context): Int {
            val screenWidth = QMUIDisplayHelper.getScreenWidth(context)
            // Uses a quarter of the screen width, so a 1080px width gives 270px. A non-positive
            // width falls back to 96dp.
            return if (screenWidth > 0) screenWidth shr 2 else QMUIDisplayHelper.dp2px(context, 96)
        }
    }
}
