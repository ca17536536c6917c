/*
 * Expandable list that pins the current group's header view over its top edge. Scrolling calls
 * configureHeaderView, which asks the adapter for a header state, fills the header and lays it out
 * at the top or pushed above it; dispatchDraw then paints it over the rows. Touches inside the
 * header's measured rectangle are intercepted and forwarded to the header view, and a click on it
 * reports the first visible group to the adapter. The adapter must implement both
 * ExpandableListAdapter and ExpandableListViewHeaderAdapter.
 */
package com.tencent.calvaza.pay.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView

class ExpandableListViewWithFixedHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ExpandableListView(context, attrs, defStyle), AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener {

    /**
     * Same object as the list adapter, cast in setAdapter to the header interface.
     */
    private var mAdapter: ExpandableListViewHeaderAdapter? = null
    private var mHeaderView: View? = null
    /**
     * Set in onMeasure; together with the height it bounds the touch area anchored at (0,0).
     */
    private var mHeaderViewWidth: Int = 0
    private var mHeaderViewHeight: Int = 0
    private var mHeaderViewVisible: Boolean = false
    /**
     * Recomputed on every event in dispatchTouchEvent; when true, onInterceptTouchEvent claims the
     * gesture.
     */
    private var hitHeader = false
    /**
     * -1 means no ACTION_DOWN was recorded while the header was visible; onTouchEvent then falls
     * back to default handling.
     */
    private var mDownX: Float = -1F
    private var mDownY: Float = -1F

    interface ExpandableListViewHeaderAdapter {
        companion object {
            /**
             * State codes returned by getHeaderState; onGroupClick also compares
             * isHeaderViewExpanded results with GONE and VISIBLE.
             */
            const val PINNED_HEADER_GONE = 0
            const val PINNED_HEADER_VISIBLE = 1
            const val PINNED_HEADER_PUSHED_UP = 2
        }

        fun getHeaderState(groupPosition: Int, childPosition: Int): Int

        fun configureHeader(header: View, groupPosition: Int, childPosition: Int)

        fun isHeaderViewExpanded(groupPosition: Int): Int

        fun headerViewClick(header: View, groupPosition: Int)
    }

    init {
        setOnScrollListener(this)
        setOnGroupClickListener(this)
    }

    private fun configureHeaderView(groupPosition: Int, childPosition: Int) {
        // Without a header, an adapter or any groups there is nothing to pin, so visibility stays
        // as it was.
        if (mHeaderView == null || mAdapter == null || (mAdapter as ExpandableListAdapter).groupCount == 0) {
            return
        }

        val state = mAdapter!!.getHeaderState(groupPosition, childPosition)
        when (state) {
            ExpandableListViewHeaderAdapter.PINNED_HEADER_GONE -> mHeaderViewVisible = false
            ExpandableListViewHeaderAdapter.PINNED_HEADER_VISIBLE -> {
                mAdapter!!.configureHeader(mHeaderView!!, groupPosition, childPosition)
                // Lays out again only when the header has moved away from the top, avoiding a
                // layout pass on every scroll.
                if (mHeaderView!!.top != 0) {
                    mHeaderView!!.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight)
                }
                mHeaderViewVisible = true
            }

            ExpandableListViewHeaderAdapter.PINNED_HEADER_PUSHED_UP -> {
                val firstView: View = getChildAt(0)
                val bottom: Int = firstView.bottom
                val headerHeight: Int = mHeaderView!!.height
                // Example: header height 60 and first row bottom 40 give y = -20, so the header
                // spans -20 to 40 and looks pushed up by the row below; once bottom is 60 or more,
                // y is 0.
                val y: Int = (if (bottom < headerHeight) bottom - headerHeight else 0)
                mAdapter!!.configureHeader(mHeaderView!!, groupPosition, childPosition)
                if (mHeaderView!!.top != y) {
                    mHeaderView!!.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y)
                }
                mHeaderViewVisible = true
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (mHeaderViewVisible) {
            // Drawn after the rows so the header paints on top of them.
            drawChild(canvas, mHeaderView, drawingTime)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val x: Float = ev.x
        val y: Float = ev.y
        if (ev.action == MotionEvent.ACTION_DOWN && mHeaderViewVisible) {
            mDownX = x
            mDownY = y
        }

        // Only the right and bottom bounds are checked, since the header sits at the top-left
        // corner.
        if (x <= mHeaderViewWidth && y <= mHeaderViewHeight && mHeaderViewVisible) {
            hitHeader = true
        } else {
            hitHeader = false
        }

        return super.dispatchTouchEvent(ev)
    }


    override fun onGroupClick(parent: ExpandableListView, v: View, groupPosition: Int, id: Long): Boolean {
        // A group whose state is GONE is expanded and selected; one whose state is VISIBLE is
        // collapsed.
        if (mAdapter != null && mAdapter!!.isHeaderViewExpanded(groupPosition) == ExpandableListViewHeaderAdapter.PINNED_HEADER_GONE) {
            parent.expandGroup(groupPosition)
            parent.setSelectedGroup(groupPosition)
        } else if (mAdapter != null && mAdapter!!.isHeaderViewExpanded(groupPosition) == ExpandableListViewHeaderAdapter.PINNED_HEADER_VISIBLE) {
            parent.collapseGroup(groupPosition)
        }

        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val intercept: Boolean = super.onInterceptTouchEvent(ev)
        return if (hitHeader) {
            true
        } else {
            intercept
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (mHeaderView != null) {
            // Puts the header back at the top after each list layout; configureHeaderView shifts
            // it again on the next scroll.
            mHeaderView!!.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (mHeaderView != null) {
            // The header is not a list child, so it is measured here with the list's own specs.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec)
            mHeaderViewWidth = mHeaderView!!.measuredWidth
            mHeaderViewHeight = mHeaderView!!.measuredHeight
        }
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // Converts the flat first-visible index into the packed group and child pair the adapter
        // expects.
        val position: Long = getExpandableListPosition(firstVisibleItem)
        configureHeaderView(ExpandableListView.getPackedPositionGroup(position), ExpandableListView.getPackedPositionChild(position))
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (mHeaderViewVisible) {
            // No down point was recorded, so the gesture did not start while the header was
            // visible.
            if (mDownX == (-1).toFloat() || mDownY == (-1).toFloat()) {
                return super.onTouchEvent(ev)
            }

            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
                        mHeaderView?.dispatchTouchEvent(ev)
                        mHeaderView?.invalidate()
                        invalidate()
                        return true
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
                        mHeaderView?.dispatchTouchEvent(ev)
                        mHeaderView?.invalidate()
                        invalidate()
                        return true
                    }
                }

                MotionEvent.ACTION_UP -> {
                    val x: Float = ev.x
                    val y: Float = ev.y
                    // Distances from the down point; the up is forwarded only if it lands in the
                    // header and moved no more than the header's size.
                    val offsetX: Float = Math.abs(x - mDownX)
                    val offsetY: Float = Math.abs(y - mDownY)
                    // Clears the down point so the next gesture must record a fresh one.
                    mDownY = (-1).toFloat()
                    mDownX = (-1).toFloat()
                    if (x <= mHeaderViewWidth && y <= mHeaderViewHeight &&
                            offsetX <= mHeaderViewWidth && offsetY <= mHeaderViewHeight) {
                        mHeaderView?.dispatchTouchEvent(ev)
                        mHeaderView?.invalidate()
                        invalidate()
                        return true
                    }
                }
            }
        }


        return super.onTouchEvent(ev)
    }

    override fun setAdapter(adapter: ExpandableListAdapter) {
        super.setAdapter(adapter)
        // Throws ClassCastException if the adapter does not implement the header interface.
        mAdapter = (adapter as ExpandableListViewHeaderAdapter)
    }

    fun setHeaderView(headerView: View?) {
        mHeaderView = headerView
        if (headerView != null) {
            headerView.setOnClickListener {
                // Uses the same first-visible position that onScroll uses to configure the header.
                val pos: Long = getExpandableListPosition(firstVisiblePosition)
                val group: Int = ExpandableListView.getPackedPositionGroup(pos)
                mAdapter?.headerViewClick(headerView, group)
            }
            headerView.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
            setFadingEdgeLength(0)
        }
        // Triggers onMeasure and onLayout so the new header gets a size and position.
        requestLayout()
    }
}
