// Stand-in for QMUI's QMUIViewPager (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping can be turned off. */
public class QMUIViewPager extends ViewPager {
    private boolean mIsSwipeable = true;

    public QMUIViewPager(Context context) { super(context); }
    public QMUIViewPager(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setSwipeable(boolean swipeable) { mIsSwipeable = swipeable; }
    public boolean isSwipeable() { return mIsSwipeable; }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) { return mIsSwipeable && super.onInterceptTouchEvent(ev); }
    @Override public boolean onTouchEvent(MotionEvent ev) { return mIsSwipeable && super.onTouchEvent(ev); }
}
