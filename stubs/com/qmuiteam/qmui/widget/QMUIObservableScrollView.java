// Stand-in for QMUI's QMUIObservableScrollView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/** A ScrollView that tells its listeners each scroll change (left, top, old left, old top). */
public class QMUIObservableScrollView extends ScrollView {
    /** Scroll listener (the callers also know it by two short names, {@link a_2} and {@link a}). */
    public interface OnScrollChangedListener {
        void onScrollChanged(QMUIObservableScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    public interface a_2 extends OnScrollChangedListener { }

    public interface a extends a_2 { }

    private final List<OnScrollChangedListener> mOnScrollChangedListeners = new ArrayList<>();
    private int mScrollOffset = 0;

    public QMUIObservableScrollView(Context context) { super(context); }
    public QMUIObservableScrollView(Context context, AttributeSet attrs) { super(context, attrs); }
    public QMUIObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        if (listener != null && !mOnScrollChangedListeners.contains(listener)) mOnScrollChangedListeners.add(listener);
    }

    public void removeOnScrollChangedListener(OnScrollChangedListener listener) { mOnScrollChangedListeners.remove(listener); }

    public int getScrollOffset() { return mScrollOffset; }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mScrollOffset = t;
        for (OnScrollChangedListener listener : new ArrayList<>(mOnScrollChangedListeners)) listener.onScrollChanged(this, l, t, oldl, oldt);
    }
}
