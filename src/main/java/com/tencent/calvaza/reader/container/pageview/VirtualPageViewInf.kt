/*
 * Supplies default behaviour for virtual page views: the lifecycle hooks do nothing, and click
 * interception descends a view tree, moving the event into each child's local coordinates, and
 * claims the click once a visible, clickable view under the point is found.
 */
package com.tencent.calvaza.reader.container.pageview

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

interface VirtualPageViewInf : PageViewInf {
    private fun originateIn(event: MotionEvent, view: View) =
            (event.x in 0f..view.width.toFloat() && event.y in 0f..view.height.toFloat())

    override fun recycle() {

    }

    override fun onPageViewAppear() {

    }

    override fun onPageViewDisappear() {

    }

    override fun interceptClick(view: View?, ev: MotionEvent): Boolean {
        return view != null && view.visibility == View.VISIBLE && view.isClickable && originateIn(ev, view)
    }

    override fun interceptClick(group: ViewGroup?, ev: MotionEvent): Boolean {
        group?.let {

            if (!originateIn(ev, it)) return false

            // group之内范围内，应该继续尝试处理
            val upEventX = ev.x
            val upEventY = ev.y

            for (i in 0 until it.childCount) {
                val child = it.getChildAt(i)
                if (child == null || child.visibility == View.GONE) continue

                // Maps the point into the child's coordinates: x 100 in a group scrolled by 20,
                // over a child at left 50, becomes 70.
                ev.setLocation(
                        upEventX + it.scrollX - child.left,
                        upEventY + it.scrollY - child.top)

                if (child is ViewGroup && interceptClick(child, ev)) {
                    return true
                } else if (interceptClick(child, ev)) {
                    return true
                }
            }
            // Puts the original coordinates back when no child claimed the click.
            ev.setLocation(upEventX, upEventY)

        }
        return false
    }

}
