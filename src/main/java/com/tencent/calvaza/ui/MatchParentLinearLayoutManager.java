/*
 * LinearLayoutManager that gives new children full-width, wrap-height layout params and logs and
 * drops IndexOutOfBoundsException thrown during layout. It also caps how long smooth scrolls take
 * by clamping the distance used for timing to mMaxScrollDy, 1000 unless set.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class MatchParentLinearLayoutManager extends LinearLayoutManager {
    /**
     * Largest scroll distance, in pixels, that smooth-scroll timing will count.
     */
    int mMaxScrollDy;

    public MatchParentLinearLayoutManager(Context context) {
        super(context);
        this.mMaxScrollDy = 1000;
    }

    public MatchParentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.mMaxScrollDy = 1000;
    }

    public MatchParentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mMaxScrollDy = 1000;
    }

    public void setMaxScrollDy(int maxDy) {
        this.mMaxScrollDy = maxDy;
    }

    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        return new RecyclerView.LayoutParams(-1, -2);
    }

    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            protected int calculateTimeForScrolling(int dx) {
                // Distances beyond the cap are timed as the cap: with the default, a 5000 px
                // scroll takes only as long as 1000 px would, so far targets move faster.
                return super.calculateTimeForScrolling(dx > MatchParentLinearLayoutManager.this.mMaxScrollDy?MatchParentLinearLayoutManager.this.mMaxScrollDy:dx);
            }

            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Direction comes from the layout manager, so its orientation and reverse layout
                // are respected.
                return MatchParentLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        scroller.setTargetPosition(position);
        this.startSmoothScroll(scroller);
    }
}
