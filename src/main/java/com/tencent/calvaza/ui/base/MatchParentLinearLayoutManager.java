/*
 * A LinearLayoutManager with three changes: children without params fill the parent's width, the
 * layout pass absorbs IndexOutOfBoundsException, and smooth scrolls have a capped duration.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class MatchParentLinearLayoutManager extends LinearLayoutManager {
    private int mMaxScrollDy = 1000;

    public MatchParentLinearLayoutManager(Context context) {
        super(context);
    }

    public MatchParentLinearLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public MatchParentLinearLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Children added without params take the full width and wrap their height.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(final RecyclerView.Recycler recycler,
                                 final RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void setMaxScrollDy(final int maxScrollDy) {
        mMaxScrollDy = maxScrollDy;
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state,
                                       final int position) {
        final RecyclerView.SmoothScroller smoothScroller = new
                LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected int calculateTimeForScrolling(final int dx) {
                        return super.calculateTimeForScrolling(dx > mMaxScrollDy ? mMaxScrollDy : dx);
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(final int targetPosition) {
                        // The direction toward the target comes from this layout manager, which
                        // accounts for orientation and reverse layout.
                        return MatchParentLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
