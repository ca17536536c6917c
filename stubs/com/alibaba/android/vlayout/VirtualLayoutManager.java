// Stand-in for vlayout (com.alibaba.android.vlayout 1.2.x, not served at a version that resolves), under the minified names the callers use: written from the project's callers on androidx RecyclerView 1.3.
package com.alibaba.android.vlayout;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The layout manager of a DelegateAdapter: a grid whose span count and span sizes the adapter sets
 * from its sub-adapters' helpers (a full-width item for linear/single blocks, 1/n of the width
 * for an n-column grid block).
 */
public class VirtualLayoutManager extends GridLayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private RecyclerView mRecyclerView;

    public VirtualLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public VirtualLayoutManager(Context context, int orientation) {
        this(context, orientation, false);
    }

    public VirtualLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, 1, orientation, reverseLayout);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        if (mRecyclerView == view) {
            mRecyclerView = null;
        }
    }

    void attachRecyclerView(RecyclerView view) {
        mRecyclerView = view;
    }

    /** The RecyclerView this manager lays out (null before it is attached). */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
