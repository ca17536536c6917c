// Stand-in for QMUI's QMUIContinuousNestedTopLinearLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.qmuiteam.qmui.layout.QMUILinearLayout;

/** A vertical QMUI linear layout used as a top part that does not scroll by itself: it passes all scroll on. */
public class QMUIContinuousNestedTopLinearLayout extends QMUILinearLayout implements IQMUIContinuousNestedTopView {
    public QMUIContinuousNestedTopLinearLayout(Context context) { this(context, null); }
    public QMUIContinuousNestedTopLinearLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIContinuousNestedTopLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override public int consumeScroll(int dyUnconsumed) { return dyUnconsumed; }
    @Override public int getCurrentScroll() { return 0; }
    @Override public int getScrollOffsetRange() { return 0; }
    @Override public void injectScrollNotifier(OnScrollNotifier notifier) { }
    @Override public void saveScrollInfo(Bundle bundle) { }
    @Override public void restoreScrollInfo(Bundle bundle) { }
}
