// Stand-in for QMUI's QMUIContinuousNestedBottomDelegateLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * The bottom part of a continuous nested scroll made of a header and a content view below it. The subclass
 * builds both (onCreateHeaderView / onCreateContentView, called from the constructor). Scrolling down first
 * moves the header up until only getHeaderStickyHeight() of it is left, then the content view (a bottom part
 * itself) scrolls; scrolling up goes back the same way. The content view is as tall as this layout less the
 * sticky header and getContentBottomMargin().
 */
public abstract class QMUIContinuousNestedBottomDelegateLayout extends FrameLayout implements IQMUIContinuousNestedBottomView {
    public static final String KEY_SCROLL_INFO_OFFSET = "@qmui_scroll_info_bottom_delegate_offset";

    private final View mHeaderView;
    private final View mContentView;
    private int mOffsetCurrent = 0;
    private OnScrollNotifier mScrollNotifier;

    public QMUIContinuousNestedBottomDelegateLayout(@NonNull Context context) { this(context, null); }
    public QMUIContinuousNestedBottomDelegateLayout(@NonNull Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIContinuousNestedBottomDelegateLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHeaderView = onCreateHeaderView();
        mContentView = onCreateContentView();
        if (mHeaderView != null) addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (mContentView != null) addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @NonNull
    protected abstract View onCreateHeaderView();

    @NonNull
    protected abstract View onCreateContentView();

    /** How much of the header stays in view when the content scrolls; 0: the header scrolls out entirely. */
    protected int getHeaderStickyHeight() { return 0; }

    /** Space kept free under the content view. */
    protected int getContentBottomMargin() { return 0; }

    public View getHeaderView() { return mHeaderView; }
    public View getContentView() { return mContentView; }

    private IQMUIContinuousNestedBottomView contentBottom() {
        return mContentView instanceof IQMUIContinuousNestedBottomView ? (IQMUIContinuousNestedBottomView) mContentView : null;
    }

    private int headerHeight() {
        return mHeaderView == null || mHeaderView.getVisibility() == GONE ? 0 : mHeaderView.getMeasuredHeight();
    }

    /** How far the header moves up: all of it but the sticky height. */
    private int ownOffsetRange() {
        return Math.max(0, headerHeight() - getHeaderStickyHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (mHeaderView != null) mHeaderView.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (mContentView != null) {
            int contentHeight = Math.max(0, height - getHeaderStickyHeight() - getContentBottomMargin());
            mContentView.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int y = 0;
        if (mHeaderView != null && mHeaderView.getVisibility() != GONE) {
            mHeaderView.layout(0, 0, width, mHeaderView.getMeasuredHeight());
            y = mHeaderView.getMeasuredHeight();
        }
        if (mContentView != null) mContentView.layout(0, y, width, y + mContentView.getMeasuredHeight());
        checkLayout();
    }

    /** Clamps the header offset to the current sizes and applies it. */
    public void checkLayout() {
        int range = ownOffsetRange();
        IQMUIContinuousNestedBottomView content = contentBottom();
        // The header can only be partly out while the content is at its top.
        if (content != null && content.getCurrentScroll() > 0) mOffsetCurrent = range;
        mOffsetCurrent = Math.max(0, Math.min(range, mOffsetCurrent));
        setScrollY(mOffsetCurrent);
    }

    private void setOwnOffset(int offset) {
        if (offset != mOffsetCurrent) {
            mOffsetCurrent = offset;
            setScrollY(offset);
        }
    }

    private void notifyScroll() {
        if (mScrollNotifier != null) mScrollNotifier.notify(getCurrentScroll(), getScrollOffsetRange());
    }

    @Override
    public void consumeScroll(int dyUnconsumed) {
        int range = ownOffsetRange();
        IQMUIContinuousNestedBottomView content = contentBottom();
        int dy = dyUnconsumed;
        if (dy > 0) {
            if (mOffsetCurrent < range) {
                int take = Math.min(dy, range - mOffsetCurrent);
                setOwnOffset(mOffsetCurrent + take);
                dy -= take;
            }
            if (dy > 0 && content != null) content.consumeScroll(dy);
        } else if (dy < 0) {
            if (content != null) {
                int before = content.getCurrentScroll();
                content.consumeScroll(dy);
                dy += before - content.getCurrentScroll();
            }
            if (dy < 0 && mOffsetCurrent > 0) setOwnOffset(Math.max(0, mOffsetCurrent + dy));
        }
        notifyScroll();
    }

    @Override
    public void smoothScrollYBy(int dy, int duration) {
        // The header part moves at once; the rest goes to the content view smoothly.
        int range = ownOffsetRange();
        IQMUIContinuousNestedBottomView content = contentBottom();
        if (dy > 0 && mOffsetCurrent < range) {
            int take = Math.min(dy, range - mOffsetCurrent);
            setOwnOffset(mOffsetCurrent + take);
            dy -= take;
        }
        if (dy != 0 && content != null) content.smoothScrollYBy(dy, duration);
        notifyScroll();
    }

    @Override
    public void stopScroll() {
        IQMUIContinuousNestedBottomView content = contentBottom();
        if (content != null) content.stopScroll();
    }

    @Override
    public int getContentHeight() {
        IQMUIContinuousNestedBottomView content = contentBottom();
        if (content == null) return headerHeight();
        int contentHeight = content.getContentHeight();
        if (contentHeight == HEIGHT_IS_ENOUGH_TO_SCROLL) return HEIGHT_IS_ENOUGH_TO_SCROLL;
        int total = headerHeight() + contentHeight + getContentBottomMargin();
        return total > getHeight() ? HEIGHT_IS_ENOUGH_TO_SCROLL : total;
    }

    @Override
    public int getCurrentScroll() {
        IQMUIContinuousNestedBottomView content = contentBottom();
        return mOffsetCurrent + (content != null ? content.getCurrentScroll() : 0);
    }

    @Override
    public int getScrollOffsetRange() {
        IQMUIContinuousNestedBottomView content = contentBottom();
        return ownOffsetRange() + (content != null ? content.getScrollOffsetRange() : 0);
    }

    @Override
    public void injectScrollNotifier(OnScrollNotifier notifier) {
        mScrollNotifier = notifier;
        IQMUIContinuousNestedBottomView content = contentBottom();
        if (content != null) content.injectScrollNotifier(notifier);
    }

    @Override
    public void saveScrollInfo(Bundle bundle) {
        bundle.putInt(KEY_SCROLL_INFO_OFFSET, mOffsetCurrent);
        IQMUIContinuousNestedBottomView content = contentBottom();
        if (content != null) content.saveScrollInfo(bundle);
    }

    @Override
    public void restoreScrollInfo(Bundle bundle) {
        if (bundle == null) return;
        IQMUIContinuousNestedBottomView content = contentBottom();
        if (content != null) content.restoreScrollInfo(bundle);
        if (bundle.containsKey(KEY_SCROLL_INFO_OFFSET)) {
            mOffsetCurrent = bundle.getInt(KEY_SCROLL_INFO_OFFSET);
            checkLayout();
        }
    }
}
