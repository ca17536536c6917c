/*
 * A GridLayoutManager that sizes the RecyclerView to its content when all items fit inside the
 * available space. onMeasure measures the item at each multiple of the span count through
 * measureScrapChild and sums those sizes along the scroll axis. It takes the cross-axis size from
 * position 0. If the total is smaller than both spec sizes, it sets that content size as the
 * measured dimension (the spec size in EXACTLY mode); otherwise it defers to the superclass. The
 * shared mMeasuredDimension array carries each child's width and height from measureScrapChild
 * back to onMeasure.
 */
package com.tencent.calvaza.ui.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentGridLayoutManager extends GridLayoutManager {
    /**
     * Scratch buffer: index 0 holds the width and index 1 the height. Every measureScrapChild call
     * overwrites it, so it only ever holds the most recently measured child.
     */
    private int[] mMeasuredDimension = new int[2];

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WrapContentGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int measuredWidth = 0;
        int measuredHeight = 0;
        // Stepping by the span count measures one item per row (vertical) or column (horizontal).
        // For example, with spanCount 3 and 7 items, positions 0, 3 and 6 are measured and their
        // three sizes are added. Each row counts as the size of its first item. With no items the
        // loop never runs and both totals stay 0.
        for (int i = 0; i < getItemCount(); i += getSpanCount()) {
            //static get, only get the first item from one column to measure
            int childWidthSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
            int childHeightSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
            measureScrapChild(recycler, i, childWidthSpec, childHeightSpec, mMeasuredDimension);
            // Horizontally, widths add up along the scroll axis and the height comes from the
            // first item alone; the vertical branch does the same with the axes swapped.
            if (getOrientation() == RecyclerView.HORIZONTAL) {
                measuredWidth = measuredWidth + mMeasuredDimension[0];
                if (i == 0) {
                    measuredHeight = mMeasuredDimension[1];
                }
            } else {
                measuredHeight = measuredHeight + mMeasuredDimension[1];
                if (i == 0) {
                    measuredWidth = mMeasuredDimension[0];
                }
            }
        }

        // The content size is used only when it is below both limits. For example, content of 400
        // x 300 inside a 1080 x 800 spec gives 400 x 300 in AT_MOST mode. If either side reaches
        // its limit, the superclass measures normally.
        if (measuredHeight < heightSize && measuredWidth < widthSize) {
            int width = measuredWidth;
            int height = measuredHeight;
            // EXACTLY sets the spec size and then falls through to the empty cases. AT_MOST and
            // UNSPECIFIED keep the summed content size.
            switch (widthMode) {
                case View.MeasureSpec.EXACTLY:
                    width = widthSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }

            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    height = heightSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }
            setMeasuredDimension(width, height);
        }else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }


    /**
     * Gets the view for the position from the recycler, measures it against the given specs using
     * its layout params and this manager's padding, and writes the result into measuredDimension.
     * If the view is null, the array keeps its previous values.
     */
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            measuredDimension[0] = view.getMeasuredWidth();
            measuredDimension[1] = view.getMeasuredHeight();
            // Returns the measured view to the recycler so the layout pass can reuse it.
            recycler.recycleView(view);
        }
    }
}
