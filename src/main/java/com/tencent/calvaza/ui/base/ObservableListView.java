/*
 * Caches each item's height by adapter position as it appears at the top of the list, for
 * getContentViewScrollY to sum.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

/**
 * A {@link android.widget.ListView} that estimates its content scroll offset from the heights of items seen so far.
 */
public class ObservableListView extends ListView {

    private SparseIntArray itemHeights = new SparseIntArray();

    public ObservableListView(Context context) {
        super(context);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The result is how far the first child sits above the top, plus the cached heights of all
     * earlier positions: first visible 2, top -30 and cached heights 100 and 120 give 250.
     * Positions whose height was never recorded add 0, and a list with no children gives 0.
     */
    public int getContentViewScrollY() {
        View view = getChildAt(0);
        if (view != null) {
            int top = view.getTop();

            int scrollY = 0;
            scrollY -= top;
            this.itemHeights.put(getFirstVisiblePosition(), view.getHeight());
            for (int i = 0; i < getFirstVisiblePosition(); i++) {
                if (this.itemHeights.get(i) != 0) {
                    scrollY += this.itemHeights.get(i);
                }
            }
            return scrollY;
        }
        return 0;
    }

}
