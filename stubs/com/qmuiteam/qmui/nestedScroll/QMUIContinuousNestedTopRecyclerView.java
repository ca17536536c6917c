// Stand-in for QMUI's QMUIContinuousNestedTopRecyclerView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView used as the top part of a continuous nested scroll. */
public class QMUIContinuousNestedTopRecyclerView extends RecyclerView implements IQMUIContinuousNestedTopView {
    public static final String KEY_SCROLL_INFO = "@qmui_scroll_info_top_recycler_view";
    private OnScrollNotifier mScrollNotifier;

    public QMUIContinuousNestedTopRecyclerView(@NonNull Context context) { this(context, null); }
    public QMUIContinuousNestedTopRecyclerView(@NonNull Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIContinuousNestedTopRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVerticalScrollBarEnabled(false);
        addOnScrollListener(new OnScrollListener() {
            @Override public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (mScrollNotifier != null) mScrollNotifier.notify(getCurrentScroll(), getScrollOffsetRange());
            }
            @Override public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (mScrollNotifier != null) mScrollNotifier.onScrollStateChange(rv, newState);
            }
        });
    }

    @Override
    public int consumeScroll(int dyUnconsumed) {
        int before = computeVerticalScrollOffset();
        scrollBy(0, dyUnconsumed);
        return dyUnconsumed - (computeVerticalScrollOffset() - before);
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
