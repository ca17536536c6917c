// Stand-in for QMUI's QMUIWrapContentListView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** A ListView as tall as all its rows (up to a maximum height), for use inside scrolling parents. */
public class QMUIWrapContentListView extends ListView {
    private int mMaxHeight = Integer.MAX_VALUE >> 2;

    public QMUIWrapContentListView(Context context) { super(context); }
    public QMUIWrapContentListView(Context context, int maxHeight) { super(context); mMaxHeight = maxHeight; }
    public QMUIWrapContentListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public QMUIWrapContentListView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setMaxHeight(int maxHeight) { if (mMaxHeight != maxHeight) { mMaxHeight = maxHeight; requestLayout(); } }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(mMaxHeight, View.MeasureSpec.AT_MOST));
    }
}
