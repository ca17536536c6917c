/*
 * ListView that estimates how far its content has scrolled by caching each first-visible row's
 * height under its adapter position and summing the cached heights above it.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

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

    public int getContentViewScrollY() {
        View firstCell = this.getChildAt(0);
        if(firstCell == null) {
            return 0;
        } else {
            int top = -firstCell.getTop();
            this.itemHeights.put(this.getFirstVisiblePosition(), firstCell.getHeight());

            for(int i = 0; i < this.getFirstVisiblePosition(); ++i) {
                // Positions never cached read as 0 and add nothing: first visible at position 2,
                // its top at -30 and cached heights 100 and 120 give 250.
                if(this.itemHeights.get(i) != 0) {
                    top += this.itemHeights.get(i);
                }
            }

            return top;
        }
    }
}
