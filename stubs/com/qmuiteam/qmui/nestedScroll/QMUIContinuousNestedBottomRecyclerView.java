// Stand-in for QMUI's QMUIContinuousNestedBottomRecyclerView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView used as the bottom part of a continuous nested scroll. */
public class QMUIContinuousNestedBottomRecyclerView extends RecyclerView implements IQMUIContinuousNestedBottomView {
    public static final String KEY_SCROLL_INFO = "@qmui_scroll_info_bottom_recycler_view";
    private OnScrollNotifier mScrollNotifier;

    public QMUIContinuousNestedBottomRecyclerView(@NonNull Context context) { this(context, null); }
    public QMUIContinuousNestedBottomRecyclerView(@NonNull Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIContinuousNestedBottomRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (mScrollNotifier != null) mScrollNotifier.notify(getCurrentScroll(), getScrollOffsetRange());
            }
            @Override public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (mScrollNotifier != null) mScrollNotifier.onScrollStateChange(rv, newState);
            }
        });
    }

    @Override public void consumeScroll(int dyUnconsumed) { scrollBy(0, dyUnconsumed); }

    @Override
    public void smoothScrollYBy(int dy, int duration) { smoothScrollBy(0, dy, null, duration); }

    @Override
    public int getContentHeight() {
        Adapter<?> adapter = getAdapter();
        if (adapter == null || getHeight() == 0) return 0;
        int range = computeVerticalScrollRange();
        return range > getHeight() - getPaddingTop() - getPaddingBottom() ? HEIGHT_IS_ENOUGH_TO_SCROLL : range;
    }

    @Override public int getCurrentScroll() { return computeVerticalScrollOffset(); }
    @Override public int getScrollOffsetRange() { return Math.max(0, computeVerticalScrollRange() - computeVerticalScrollExtent()); }
    @Override public void injectScrollNotifier(OnScrollNotifier notifier) { mScrollNotifier = notifier; }
    @Override public void saveScrollInfo(Bundle bundle) { bundle.putInt(KEY_SCROLL_INFO, getCurrentScroll()); }

    @Override
    public void restoreScrollInfo(Bundle bundle) {
        if (bundle.containsKey(KEY_SCROLL_INFO)) scrollBy(0, bundle.getInt(KEY_SCROLL_INFO) - getCurrentScroll());
    }
}
