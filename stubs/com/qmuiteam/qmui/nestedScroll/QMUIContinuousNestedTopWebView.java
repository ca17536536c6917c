// Stand-in for QMUI's QMUIContinuousNestedTopWebView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.qmuiteam.qmui.widget.webview.QMUIWebView;

/** A web view used as the top part of a continuous nested scroll: it scrolls its page and reports the offset. */
public class QMUIContinuousNestedTopWebView extends QMUIWebView implements IQMUIContinuousNestedTopView {
    public static final String KEY_SCROLL_INFO = "@qmui_scroll_info_top_webview";
    private OnScrollNotifier mScrollNotifier;

    public QMUIContinuousNestedTopWebView(Context context) { super(context); }
    public QMUIContinuousNestedTopWebView(Context context, AttributeSet attrs) { super(context, attrs); }
    public QMUIContinuousNestedTopWebView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    public int consumeScroll(int dyUnconsumed) {
        int range = getScrollOffsetRange();
        int current = getScrollY();
        int target = Math.max(0, Math.min(range, current + dyUnconsumed));
        int consumed = target - current;
        if (consumed != 0) scrollBy(0, consumed);
        return dyUnconsumed - consumed;
    }

    @Override public int getCurrentScroll() { return getScrollY(); }

    @Override
    public int getScrollOffsetRange() {
        return Math.max(0, (int) (getContentHeight() * getScale()) - getHeight());
    }

    @Override public void injectScrollNotifier(OnScrollNotifier notifier) { mScrollNotifier = notifier; }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollNotifier != null) mScrollNotifier.notify(getCurrentScroll(), getScrollOffsetRange());
    }

    @Override public void saveScrollInfo(Bundle bundle) { bundle.putInt(KEY_SCROLL_INFO, getScrollY()); }

    @Override
    public void restoreScrollInfo(Bundle bundle) {
        if (bundle.containsKey(KEY_SCROLL_INFO)) scrollTo(getScrollX(), bundle.getInt(KEY_SCROLL_INFO));
    }
}
