// Stand-in for QMUI's QMUIContinuousNestedTopDelegateLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The top part of a continuous nested scroll made of three stacked views: a header, a delegate view that is as
 * tall as this layout (and may scroll by itself, e.g. a web view) and a footer. Scrolling down first moves the
 * header out, then scrolls the delegate to its end, then brings the footer in; scrolling up goes back the same
 * way. Header and footer are optional.
 */
public class QMUIContinuousNestedTopDelegateLayout extends FrameLayout implements IQMUIContinuousNestedTopView {
    public static final String KEY_SCROLL_INFO_OFFSET = "@qmui_scroll_info_top_dl_offset";

    private View mHeaderView;
    private View mDelegateView;
    private View mFooterView;
    private int mOffsetCurrent = 0;
    private OnScrollNotifier mScrollNotifier;

    public QMUIContinuousNestedTopDelegateLayout(Context context) { this(context, null); }
    public QMUIContinuousNestedTopDelegateLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIContinuousNestedTopDelegateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipToPadding(false);
    }

    public View getHeaderView() { return mHeaderView; }
    /** How far this layout itself scrolls for its header: the header's height. */
    public int getContainerHeaderOffsetRange() { return heightOf(mHeaderView); }
    public View getDelegateView() { return mDelegateView; }
    public View getFooterView() { return mFooterView; }

    public void setHeaderView(View headerView) {
        if (mHeaderView == headerView) return;
        if (mHeaderView != null) removeView(mHeaderView);
        mHeaderView = headerView;
        if (headerView != null) addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The middle view; when it is itself a top part, it gets this layout's scroll notifier. */
    public void setDelegateView(View delegateView) {
        if (mDelegateView == delegateView) return;
        if (mDelegateView != null) removeView(mDelegateView);
        mDelegateView = delegateView;
        if (delegateView != null) {
            if (delegateView instanceof IQMUIContinuousNestedTopView && mScrollNotifier != null) {
                ((IQMUIContinuousNestedTopView) delegateView).injectScrollNotifier(mScrollNotifier);
            }
            addView(delegateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setFooterView(View footerView) {
        if (mFooterView == footerView) return;
        if (mFooterView != null) removeView(mFooterView);
        mFooterView = footerView;
        if (footerView != null) addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int heightOf(View view) {
        return view == null || view.getVisibility() == GONE ? 0 : view.getMeasuredHeight();
    }

    private IQMUIContinuousNestedTopView delegateTop() {
        return mDelegateView instanceof IQMUIContinuousNestedTopView ? (IQMUIContinuousNestedTopView) mDelegateView : null;
    }

    /** The largest own offset: header scrolled out and footer fully in. */
    private int ownOffsetRange() {
        return heightOf(mHeaderView) + heightOf(mFooterView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (mHeaderView != null) mHeaderView.measure(childWidthSpec, unspecified);
        if (mFooterView != null) mFooterView.measure(childWidthSpec, unspecified);
        if (mDelegateView != null) {
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                mDelegateView.measure(childWidthSpec, unspecified);
                height = heightOf(mHeaderView) + heightOf(mDelegateView) + heightOf(mFooterView);
            } else {
                mDelegateView.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int y = 0;
        if (mHeaderView != null && mHeaderView.getVisibility() != GONE) {
            mHeaderView.layout(0, y, width, y + mHeaderView.getMeasuredHeight());
            y += mHeaderView.getMeasuredHeight();
        }
        if (mDelegateView != null && mDelegateView.getVisibility() != GONE) {
            mDelegateView.layout(0, y, width, y + mDelegateView.getMeasuredHeight());
            y += mDelegateView.getMeasuredHeight();
        }
        if (mFooterView != null && mFooterView.getVisibility() != GONE) {
            mFooterView.layout(0, y, width, y + mFooterView.getMeasuredHeight());
        }
        checkLayout();
    }

    /** Clamps the own offset to the current sizes (after a child changed its height) and applies it. */
    public void checkLayout() {
        int headerHeight = heightOf(mHeaderView);
        int range = ownOffsetRange();
        IQMUIContinuousNestedTopView delegate = delegateTop();
        // The footer can only be partly in when the delegate is at its end.
        if (delegate != null && mOffsetCurrent > headerHeight && delegate.getCurrentScroll() < delegate.getScrollOffsetRange()) {
            mOffsetCurrent = headerHeight;
        }
        mOffsetCurrent = Math.max(0, Math.min(range, mOffsetCurrent));
        setScrollY(mOffsetCurrent);
        notifyScroll();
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
    public int consumeScroll(int dyUnconsumed) {
        int headerHeight = heightOf(mHeaderView);
        int range = ownOffsetRange();
        IQMUIContinuousNestedTopView delegate = delegateTop();
        int dy = dyUnconsumed;
        if (dy > 0) {
            if (mOffsetCurrent < headerHeight) {
                int take = Math.min(dy, headerHeight - mOffsetCurrent);
                setOwnOffset(mOffsetCurrent + take);
                dy -= take;
            }
            if (dy > 0 && delegate != null) dy = delegate.consumeScroll(dy);
            if (dy > 0 && mOffsetCurrent < range) {
                int take = Math.min(dy, range - mOffsetCurrent);
                setOwnOffset(mOffsetCurrent + take);
                dy -= take;
            }
        } else if (dy < 0) {
            if (mOffsetCurrent > headerHeight) {
                int take = Math.max(dy, headerHeight - mOffsetCurrent);
                setOwnOffset(mOffsetCurrent + take);
                dy -= take;
            }
            if (dy < 0 && delegate != null) dy = delegate.consumeScroll(dy);
            if (dy < 0 && mOffsetCurrent > 0) {
                int take = Math.max(dy, -mOffsetCurrent);
                setOwnOffset(mOffsetCurrent + take);
                dy -= take;
            }
        }
        if (dy != dyUnconsumed) notifyScroll();
        return dy;
    }

    @Override
    public int getCurrentScroll() {
        IQMUIContinuousNestedTopView delegate = delegateTop();
        return mOffsetCurrent + (delegate != null ? delegate.getCurrentScroll() : 0);
    }

    @Override
    public int getScrollOffsetRange() {
        IQMUIContinuousNestedTopView delegate = delegateTop();
        return ownOffsetRange() + (delegate != null ? delegate.getScrollOffsetRange() : 0);
    }

    @Override
    public void injectScrollNotifier(OnScrollNotifier notifier) {
        mScrollNotifier = notifier;
        IQMUIContinuousNestedTopView delegate = delegateTop();
        if (delegate != null) delegate.injectScrollNotifier(notifier);
    }

    @Override
    public void saveScrollInfo(Bundle bundle) {
        bundle.putInt(KEY_SCROLL_INFO_OFFSET, mOffsetCurrent);
        IQMUIContinuousNestedTopView delegate = delegateTop();
        if (delegate != null) delegate.saveScrollInfo(bundle);
    }

    @Override
    public void restoreScrollInfo(Bundle bundle) {
        if (bundle == null) return;
        IQMUIContinuousNestedTopView delegate = delegateTop();
        if (delegate != null) delegate.restoreScrollInfo(bundle);
        if (bundle.containsKey(KEY_SCROLL_INFO_OFFSET)) {
            mOffsetCurrent = bundle.getInt(KEY_SCROLL_INFO_OFFSET);
            checkLayout();
        }
    }
}
