// Stand-in for QMUI's QMUIWrapContentScrollView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A scroll view as tall as its content up to a maximum height, scrolling beyond it. */
public class QMUIWrapContentScrollView extends QMUIObservableScrollView {
    private int mMaxHeight = Integer.MAX_VALUE >> 2;

    public QMUIWrapContentScrollView(Context context) { super(context); }
    public QMUIWrapContentScrollView(Context context, int maxHeight) { super(context); mMaxHeight = maxHeight; }
    public QMUIWrapContentScrollView(Context context, AttributeSet attrs) { super(context, attrs); }
    public QMUIWrapContentScrollView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setMaxHeight(int maxHeight) { if (mMaxHeight != maxHeight) { mMaxHeight = maxHeight; requestLayout(); } }
    /** Minified name of setMaxHeight, as some callers use it. */
    public void a(int maxHeight) { setMaxHeight(maxHeight); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int size = View.MeasureSpec.getSize(heightMeasureSpec);
        int max = mode == View.MeasureSpec.UNSPECIFIED ? mMaxHeight : Math.min(size, mMaxHeight);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST));
    }
}
