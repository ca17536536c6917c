// Stand-in for QMUI's QMUIContinuousNestedScrollLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A top part and a bottom part that scroll as one: scrolling down first scrolls the top part to its end, then
 * moves both up until the bottom part fills the layout, then scrolls the bottom part; up goes back the same
 * way. Listeners hear the top, offset and bottom positions and the scroll state.
 */
public class QMUIContinuousNestedScrollLayout extends CoordinatorLayout implements IQMUIContinuousNestedScrollCommon.OnScrollNotifier {
    public static final String KEY_SCROLL_INFO_OFFSET = "@qmui_scroll_info_layout_offset";

    public interface OnScrollListener {
        void onScroll(QMUIContinuousNestedScrollLayout scrollLayout, int topCurrent, int topRange,
                      int offsetCurrent, int offsetRange, int bottomCurrent, int bottomRange);
        void onScrollStateChange(QMUIContinuousNestedScrollLayout scrollLayout, int newScrollState, boolean fromTopBehavior);
    }

    private View mTopView;
    private View mBottomView;
    private int mOffset = 0;
    private final List<OnScrollListener> mListeners = new ArrayList<>();
    private QMUIDraggableScrollBar mScrollBar;
    private boolean mEnableScrollBarFadeInOut = true;
    private boolean mKeepBottomAreaStableWhenCheckLayout = false;
    private final int mTouchSlop;
    private float mLastY;
    private boolean mDragging;
    private final OverScroller mScroller;
    private int mScrollerLastY;

    public QMUIContinuousNestedScrollLayout(@NonNull Context context) { this(context, null); }
    public QMUIContinuousNestedScrollLayout(@NonNull Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIContinuousNestedScrollLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new OverScroller(context);
    }

    protected QMUIDraggableScrollBar createScrollBar(Context context) { return new QMUIDraggableScrollBar(context); }

    public void setEnableScrollBarFadeInOut(boolean enable) {
        mEnableScrollBarFadeInOut = enable;
        if (mScrollBar != null) mScrollBar.setEnableFadeInOut(enable);
    }

    public void setDraggableScrollBarEnabled(boolean enabled) {
        if (enabled && mScrollBar == null) {
            mScrollBar = createScrollBar(getContext());
            mScrollBar.setEnableFadeInOut(mEnableScrollBarFadeInOut);
            mScrollBar.setCallback(new QMUIDraggableScrollBar.Callback() {
                @Override public void onDragStarted() { stopScroll(); QMUIContinuousNestedScrollLayout.this.onDragStarted(); }
                @Override public void onDragToPercent(float percent) {
                    scrollContentBy((int) (percent * getScrollRange()) - getCurrentScroll());
                }
                @Override public void onDragEnd() { QMUIContinuousNestedScrollLayout.this.onDragEnd(); }
            });
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = android.view.Gravity.END;
            addView(mScrollBar, lp);
        } else if (!enabled && mScrollBar != null) {
            removeView(mScrollBar);
            mScrollBar = null;
        }
    }

    /** Called when the user starts dragging the scroll bar's thumb. */
    protected void onDragStarted() {}

    /** Called when the user lets go of the scroll bar's thumb. */
    protected void onDragEnd() {}

    public void setKeepBottomAreaStableWhenCheckLayout(boolean keep) { mKeepBottomAreaStableWhenCheckLayout = keep; }
    public boolean getKeepBottomAreaStableWhenCheckLayout() { return mKeepBottomAreaStableWhenCheckLayout; }

    /**
     * Lays the parts out again after their content changed (e.g. the top view grew). With
     * keepBottomAreaStableWhenCheckLayout the bottom area stays where it is on screen (the offset
     * follows its move); otherwise the offset is only clamped into the new range.
     */
    public void checkLayout() {
        final int oldBottomTop = mBottomView != null ? mBottomView.getTop() : 0;
        final boolean keepBottom = mKeepBottomAreaStableWhenCheckLayout && mBottomView != null;
        requestLayout();
        post(() -> {
            if (keepBottom && mBottomView != null) {
                int moved = mBottomView.getTop() - oldBottomTop;
                if (moved != 0) setOffset(mOffset + moved);
            } else if (mOffset > getOffsetRange()) {
                setOffset(getOffsetRange());
            }
            dispatchScroll();
        });
    }

    public void setTopAreaView(View topView, LayoutParams lp) {
        if (mTopView != null) removeView(mTopView);
        mTopView = topView;
        mShortTop = topView instanceof c_2 ? (c_2) topView : null;
        if (topView instanceof IQMUIContinuousNestedScrollCommon) ((IQMUIContinuousNestedScrollCommon) topView).injectScrollNotifier(this);
        if (topView instanceof b_2) ((b_2) topView).injectScrollNotifier(mShortNotifier);
        addView(topView, 0, lp != null ? lp : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTopAreaView(View topView) { setTopAreaView(topView, null); }

    public void setBottomAreaView(View bottomView, LayoutParams lp) {
        if (mBottomView != null) removeView(mBottomView);
        mBottomView = bottomView;
        if (bottomView instanceof IQMUIContinuousNestedScrollCommon) ((IQMUIContinuousNestedScrollCommon) bottomView).injectScrollNotifier(this);
        addView(bottomView, mTopView != null ? 1 : 0, lp != null ? lp : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBottomAreaView(View bottomView) { setBottomAreaView(bottomView, null); }

    private c_2 mShortTop;
    private final b_2.a mShortNotifier = new b_2.a() {
        @Override public void notify(int innerOffset, int innerRange) { dispatchScroll(); }
        @Override public void onScrollStateChange(View view, int newScrollState) { QMUIContinuousNestedScrollLayout.this.onScrollStateChange(view, newScrollState); }
    };
    /** A top part known by the short name c_2, seen through the full interface. */
    private final IQMUIContinuousNestedTopView mShortTopAdapter = new IQMUIContinuousNestedTopView() {
        @Override public int consumeScroll(int dy) { return mShortTop.consumeScroll(dy); }
        @Override public int getCurrentScroll() { return mShortTop.getCurrentScroll(); }
        @Override public int getScrollOffsetRange() { return mShortTop.getScrollOffsetRange(); }
        @Override public void injectScrollNotifier(OnScrollNotifier notifier) { }
        @Override public void saveScrollInfo(Bundle bundle) { mShortTop.saveScrollInfo(bundle); }
        @Override public void restoreScrollInfo(Bundle bundle) { mShortTop.restoreScrollInfo(bundle); }
    };

    public IQMUIContinuousNestedTopView getTopView() {
        if (mTopView instanceof IQMUIContinuousNestedTopView) return (IQMUIContinuousNestedTopView) mTopView;
        return mShortTop != null ? mShortTopAdapter : null;
    }
    public IQMUIContinuousNestedBottomView getBottomView() { return mBottomView instanceof IQMUIContinuousNestedBottomView ? (IQMUIContinuousNestedBottomView) mBottomView : null; }

    public void addOnScrollListener(OnScrollListener listener) { if (!mListeners.contains(listener)) mListeners.add(listener); }
    public void removeOnScrollListener(OnScrollListener listener) { mListeners.remove(listener); }

    public int getOffsetCurrent() { return mOffset; }

    private QMUIContinuousNestedTopAreaBehavior mTopAreaBehavior;

    /** The top area's offset as a behavior (setTopAndBottomOffset(0) brings the top area back to its start). */
    public QMUIContinuousNestedTopAreaBehavior getTopAreaBehavior() {
        if (mTopAreaBehavior == null) mTopAreaBehavior = new QMUIContinuousNestedTopAreaBehavior(getContext(), this);
        return mTopAreaBehavior;
    }

    void setTopAreaOffset(int offset) { setOffset(offset); }
    public int getOffsetRange() { return mTopView == null ? 0 : mTopView.getHeight(); }

    /** The whole position: the top view's scroll, the layout's offset and the bottom view's scroll, added. */
    public int getCurrentScroll() {
        IQMUIContinuousNestedTopView top = getTopView();
        IQMUIContinuousNestedBottomView bottom = getBottomView();
        return (top == null ? 0 : top.getCurrentScroll()) + mOffset + (bottom == null ? 0 : bottom.getCurrentScroll());
    }

    /** The whole range, added the same way as getCurrentScroll. */
    public int getScrollRange() {
        IQMUIContinuousNestedTopView top = getTopView();
        IQMUIContinuousNestedBottomView bottom = getBottomView();
        return (top == null ? 0 : top.getScrollOffsetRange()) + getOffsetRange() + (bottom == null ? 0 : bottom.getScrollOffsetRange());
    }

    /** Scrolls the content (not the view itself) by dy. */
    public void scrollBy(int dy) { scrollContentBy(dy); }

    /**
     * Unlike QMUI, where coordinator behaviors set on the parts' layout params place the top and
     * bottom areas, this stub attaches no behavior in setTopAreaView or setBottomAreaView. It
     * stacks both parts here itself, with the top part first, the bottom part under it, and both
     * shifted up by mOffset.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int top = -mOffset;
        if (mTopView != null) {
            mTopView.layout(mTopView.getLeft(), top, mTopView.getRight(), top + mTopView.getMeasuredHeight());
            top += mTopView.getMeasuredHeight();
        }
        if (mBottomView != null) {
            mBottomView.layout(mBottomView.getLeft(), top, mBottomView.getRight(), top + mBottomView.getMeasuredHeight());
        }
        if (mOffset > getOffsetRange()) setOffset(getOffsetRange());
    }

    private void setOffset(int offset) {
        int clamped = Math.max(0, Math.min(offset, getOffsetRange()));
        int d = clamped - mOffset;
        if (d == 0) return;
        mOffset = clamped;
        if (mTopView != null) mTopView.offsetTopAndBottom(-d);
        if (mBottomView != null) mBottomView.offsetTopAndBottom(-d);
        dispatchScroll();
    }

    /** Scrolls by dy through the parts in order; returns what could not be scrolled. */
    public int scrollContentBy(int dy) {
        IQMUIContinuousNestedTopView top = getTopView();
        IQMUIContinuousNestedBottomView bottom = getBottomView();
        if (dy > 0) {
            if (top != null) dy = top.consumeScroll(dy);
            if (dy > 0) { int before = mOffset; setOffset(mOffset + dy); dy -= mOffset - before; }
            if (dy > 0 && bottom != null) { int before = bottom.getCurrentScroll(); bottom.consumeScroll(dy); dy -= bottom.getCurrentScroll() - before; }
        } else if (dy < 0) {
            if (bottom != null) { int before = bottom.getCurrentScroll(); bottom.consumeScroll(dy); dy -= bottom.getCurrentScroll() - before; }
            if (dy < 0) { int before = mOffset; setOffset(mOffset + dy); dy -= mOffset - before; }
            if (dy < 0 && top != null) dy = top.consumeScroll(dy);
        }
        return dy;
    }

    public void smoothScrollBy(int dy, int duration) {
        mScroller.abortAnimation();
        mScrollerLastY = 0;
        mScroller.startScroll(0, 0, 0, dy, duration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void stopScroll() {
        mScroller.abortAnimation();
        IQMUIContinuousNestedBottomView bottom = getBottomView();
        if (bottom != null) bottom.stopScroll();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            scrollContentBy(y - mScrollerLastY);
            mScrollerLastY = y;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void scrollToTop() {
        stopScroll();
        IQMUIContinuousNestedBottomView bottom = getBottomView();
        if (bottom != null) bottom.consumeScroll(Integer.MIN_VALUE / 2);
        setOffset(0);
        IQMUIContinuousNestedTopView top = getTopView();
        if (top != null) top.consumeScroll(Integer.MIN_VALUE / 2);
    }

    public void scrollToBottom() {
        IQMUIContinuousNestedTopView top = getTopView();
        if (top != null) top.consumeScroll(Integer.MAX_VALUE / 2);
        setOffset(getOffsetRange());
        IQMUIContinuousNestedBottomView bottom = getBottomView();
        if (bottom != null) bottom.consumeScroll(Integer.MAX_VALUE / 2);
    }

    /** Scrolls so that the bottom part starts at the top of the layout. */
    public void scrollBottomViewToTop() {
        IQMUIContinuousNestedTopView top = getTopView();
        if (top != null) top.consumeScroll(Integer.MAX_VALUE / 2);
        setOffset(getOffsetRange());
        IQMUIContinuousNestedBottomView bottom = getBottomView();
        if (bottom != null) bottom.consumeScroll(Integer.MIN_VALUE / 2);
    }

    public void saveScrollInfo(Bundle bundle) {
        if (getTopView() != null) getTopView().saveScrollInfo(bundle);
        if (getBottomView() != null) getBottomView().saveScrollInfo(bundle);
        bundle.putInt(KEY_SCROLL_INFO_OFFSET, mOffset);
    }

    public void restoreScrollInfo(Bundle bundle) {
        if (bundle == null) return;
        if (getTopView() != null) getTopView().restoreScrollInfo(bundle);
        if (getBottomView() != null) getBottomView().restoreScrollInfo(bundle);
        setOffset(bundle.getInt(KEY_SCROLL_INFO_OFFSET, 0));
    }

    private void dispatchScroll() {
        IQMUIContinuousNestedTopView top = getTopView();
        IQMUIContinuousNestedBottomView bottom = getBottomView();
        int topCurrent = top == null ? 0 : top.getCurrentScroll(), topRange = top == null ? 0 : top.getScrollOffsetRange();
        int bottomCurrent = bottom == null ? 0 : bottom.getCurrentScroll(), bottomRange = bottom == null ? 0 : bottom.getScrollOffsetRange();
        int offsetRange = getOffsetRange();
        for (OnScrollListener l : new ArrayList<>(mListeners)) l.onScroll(this, topCurrent, topRange, mOffset, offsetRange, bottomCurrent, bottomRange);
        if (mScrollBar != null) {
            int total = topRange + offsetRange + bottomRange;
            mScrollBar.setPercent(total == 0 ? 0f : (topCurrent + mOffset + bottomCurrent) / (float) total);
        }
    }

    @Override public void notify(int innerOffset, int innerRange) { dispatchScroll(); }

    @Override
    public void onScrollStateChange(View view, int newScrollState) {
        for (OnScrollListener l : new ArrayList<>(mListeners)) l.onScrollStateChange(this, newScrollState, view == mTopView);
    }

    // Nested scrolling from the parts (e.g. a RecyclerView): take what moves the offset first.
    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (target == mBottomView || isDescendant(mBottomView, target)) {
            if (dy > 0 && mOffset < getOffsetRange()) {
                int before = mOffset; setOffset(mOffset + dy); consumed[1] += mOffset - before;
            } else if (dy < 0 && getBottomView() != null && getBottomView().getCurrentScroll() <= 0 && mOffset > 0) {
                int before = mOffset; setOffset(mOffset + dy); consumed[1] += mOffset - before;
            }
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        if (dyUnconsumed != 0) consumed[1] += dyUnconsumed - scrollContentBy(dyUnconsumed);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (dyUnconsumed != 0) scrollContentBy(dyUnconsumed);
    }

    private static boolean isDescendant(View parent, View child) {
        if (parent == null) return false;
        for (Object p = child.getParent(); p instanceof View; p = ((View) p).getParent()) if (p == parent) return true;
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mDragging = false;
                if (!mScroller.isFinished()) mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getY() - mLastY) > mTouchSlop && isInTopNonScrollingArea(ev)) {
                    mDragging = true;
                    mLastY = ev.getY();
                }
                break;
            default:
                mDragging = false;
        }
        return mDragging || super.onInterceptTouchEvent(ev);
    }

    private boolean isInTopNonScrollingArea(MotionEvent ev) {
        return mTopView != null && !(mTopView instanceof androidx.recyclerview.widget.RecyclerView)
                && !(mTopView instanceof android.webkit.WebView)
                && ev.getY() >= mTopView.getTop() && ev.getY() < mTopView.getBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragging) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                int dy = (int) (mLastY - ev.getY());
                mLastY = ev.getY();
                scrollContentBy(dy);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mDragging = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
