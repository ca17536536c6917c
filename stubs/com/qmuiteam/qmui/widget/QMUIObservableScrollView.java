// Stand-in for QMUI's QMUIObservableScrollView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/** A ScrollView that tells its listeners each scroll change (left, top, old left, old top). */
public class QMUIObservableScrollView extends ScrollView {
    /** Scroll listener (the callers know it by two short names; {@link a} is the same callback). */
    public interface a_2 {
        void onScrollChanged(QMUIObservableScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    public interface a extends a_2 { }

    private final List<a_2> mOnScrollChangedListeners = new ArrayList<>();
    private int mScrollOffset = 0;

    public QMUIObservableScrollView(Context context) { super(context); }
    public QMUIObservableScrollView(Context context, AttributeSet attrs) { super(context, attrs); }
    public QMUIObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void addOnScrollChangedListener(a_2 listener) {
        if (listener != null && !mOnScrollChangedListeners.contains(listener)) mOnScrollChangedListeners.add(listener);
    }

    public void removeOnScrollChangedListener(a_2 listener) { mOnScrollChangedListeners.remove(listener); }

    public int getScrollOffset() { return mScrollOffset; }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mScrollOffset = t;
        for (a_2 listener : new ArrayList<>(mOnScrollChangedListeners)) listener.onScrollChanged(this, l, t, oldl, oldt);
    }
}
