/*
 * Describes a view shown as one page of the reader pager, holding a page, an action handler and
 * lifecycle and style callbacks that do nothing by default. Its click helpers test whether a touch
 * lands on a visible, clickable view, recursing into children with the event shifted into each
 * child's coordinates.
 */
package com.tencent.calvaza.reader.container.pageview

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.tencent.calvaza.reader.container.pageview.recommendpage.ReaderLastPageView
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.domain.Page

interface PageViewInf {
    /** 处理用户行为 */
    var actionHandler: PageViewActionDelegate?

    /** 展示在 pager view 中的数据 */
    var page: Page

    /**
     * A last-page view reports the virtual last page's chapter. Any other view reports
     * Int.MIN_VALUE until its page is initialized.
     */
    val chapterUid: Int get() {
        val page = page
        return when (this) {
            is ReaderLastPageView -> VirtualPage.LAST_PAGE.chapterUid()
            else -> if (page.isInit()) page.chapterUid else Int.MIN_VALUE
        }
    }

    /**
     * pager view 回收时通知到这里
     * */
    fun recycle() {
    }

    /** 页面重新进入前台 */
    fun onPageViewAppear() {}

    /** 页面退到后台 */
    fun onPageViewDisappear() {}

    /** 用户样式修改，需要重新排版 */
    fun styleChanged() {

    }

    /** 隐藏上下边距 */
    fun hideTopBottomMargin() {}

    fun getBottomSafeMargin(): Int = Int.MIN_VALUE

    /**
     * Bounds are inclusive, so a touch exactly on the right or bottom edge still counts as inside
     * the view.
     */
    private fun originateIn(ev: MotionEvent, view: View): Boolean {
        return ev.x in 0f..view.width.toFloat() && ev.y in 0f..view.height.toFloat()
    }

    /**
     * 判断触摸事件是否落在可见且可点击的 View 内.
     */
    fun interceptClick(view: View?, ev: MotionEvent): Boolean = view != null &&
            view.visibility == View.VISIBLE &&
            view.isClickable &&
            originateIn(ev, view)

    /**
     * ViewGroup版本，依次检查可见的子 View.
     */
    fun interceptClick(group: ViewGroup?, ev: MotionEvent): Boolean {
        val viewGroup = group ?: return false
        if (!originateIn(ev, viewGroup)) {
            return false
        }
        val x = ev.x
        val y = ev.y

        for (i in 0 until viewGroup.childCount) {
            val childView = viewGroup.getChildAt(i)
            if (childView != null && childView.visibility != View.GONE) {
                // For example, a touch at (50, 30) in a group scrolled by (0, 10) becomes (40, 20)
                // for a child at left 10, top 20.
                ev.setLocation(
                        viewGroup.scrollX + x - childView.left,
                        viewGroup.scrollY + y - childView.top
                )
                if (
                        (childView is ViewGroup && interceptClick(childView, ev)) ||
                        interceptClick(childView as View, ev)
                ) {
                    return true
                }
            }
        }
        // The event is changed in place, so its location is restored before returning false. A
        // true return keeps the matching child's coordinates.
        ev.setLocation(x, y)
        return false
    }
}
