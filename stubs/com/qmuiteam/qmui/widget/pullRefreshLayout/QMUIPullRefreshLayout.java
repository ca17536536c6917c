// Stand-in for QMUI's QMUIPullRefreshLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.pullRefreshLayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh container: dragging its content (the target, its first child that is not the refresh view)
 * down while the content cannot scroll up moves it and the refresh view; releasing past the refresh offset
 * starts a refresh (the refresh view's doRefresh and the listener's onRefresh); finishRefresh() moves the
 * content back and stops the refresh view.
 * Short names kept by the callers: a_2/c_2 = refresh-view interfaces, c = pull listener, d = offset calculator.
 */
public class QMUIPullRefreshLayout extends ViewGroup {
    /** The refresh view: told of the pull distance, of the refresh starting and of it stopping. */
    public interface IRefreshView {
        void stop();
        void doRefresh();
        void onPull(int offset, int total, int overPull);
    }

    public interface a_2 extends IRefreshView { }

    public interface PullRefreshListener extends IRefreshView { }

    public interface OnPullListener {
        void onMoveTarget(int offset);
        void onMoveRefreshView(int offset);
        void onRefresh();
    }

    /**
     * Short name the callers use both for refresh views and for pull listeners: every callback has a do-nothing
     * default, so either kind implements only its own three.
     */
    public interface c_2 extends IRefreshView, OnPullListener {
        @Override default void stop() { }
        @Override default void doRefresh() { }
        @Override default void onPull(int offset, int total, int overPull) { }
        @Override default void onMoveTarget(int offset) { }
        @Override default void onMoveRefreshView(int offset) { }
        @Override default void onRefresh() { }
    }

    /** The pull listener under its short name. */
    public interface c extends c_2 { }

    /** Where the refresh view sits for a given target offset. */
    public interface RefreshOffsetCalculator {
        int calculateRefreshOffset(int refreshInitOffset, int refreshEndOffset, int refreshViewHeight,
                                   int targetCurrentOffset, int targetInitOffset, int targetRefreshOffset);
    }

    public interface d extends RefreshOffsetCalculator { }

    public interface OnChildScrollUpCallback {
        boolean canChildScrollUp(QMUIPullRefreshLayout parent, View child);
    }

    private View mRefreshView;
    private IRefreshView mIRefreshView;
    private View mTargetView;
    private OnPullListener mListener;
    private OnChildScrollUpCallback mChildScrollUpCallback;
    private RefreshOffsetCalculator mRefreshOffsetCalculator;
    private int mRefreshInitOffset;
    private int mRefreshEndOffset;
    private int mRefreshCurrentOffset;
    private int mTargetInitOffset = 0;
    private int mTargetCurrentOffset = 0;
    private int mTargetRefreshOffset;
    private int mAutoScrollToRefreshMinOffset = -1;
    private boolean mEnableOverPull = true;
    private boolean mIsRefreshing = false;
    private boolean mToRefreshDirectly = false;
    private boolean mIsDragging = false;
    private float mInitialDownY;
    private float mLastMotionY;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    public QMUIPullRefreshLayout(Context context) { this(context, null); }
    public QMUIPullRefreshLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    /**
     * This stub reads no XML attributes, so the refresh offsets are fixed in code, whereas
     * QMUIPullRefreshLayout takes its initial and refresh offsets from styled attributes.
     */
    public QMUIPullRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float d = context.getResources().getDisplayMetrics().density;
        mTargetRefreshOffset = (int) (72 * d);
        mRefreshEndOffset = (int) (20 * d);
        mRefreshView = createRefreshView();
        if (!(mRefreshView instanceof IRefreshView)) throw new RuntimeException("refreshView must be an IRefreshView");
        mIRefreshView = (IRefreshView) mRefreshView;
        if (mRefreshView.getLayoutParams() == null) {
            mRefreshView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        addView(mRefreshView);
        setChildrenDrawingOrderEnabled(true);
    }

    /** Makes the refresh view; it must implement IRefreshView. */
    protected View createRefreshView() { return new RefreshView(getContext()); }

    public void setOnPullListener(OnPullListener listener) { mListener = listener; }
    public void setChildScrollUpCallback(OnChildScrollUpCallback callback) { mChildScrollUpCallback = callback; }
    public void setRefreshOffsetCalculator(RefreshOffsetCalculator calculator) { mRefreshOffsetCalculator = calculator; }
    public RefreshOffsetCalculator getRefreshOffsetCalculator() { return mRefreshOffsetCalculator; }
    public void setTargetRefreshOffset(int offset) { mTargetRefreshOffset = offset; }
    public int getTargetRefreshOffset() { return mTargetRefreshOffset; }
    public void setAutoScrollToRefreshMinOffset(int offset) { mAutoScrollToRefreshMinOffset = offset; }
    public int getAutoScrollToRefreshMinOffset() { return mAutoScrollToRefreshMinOffset; }
    public void setEnableOverPull(boolean enableOverPull) { mEnableOverPull = enableOverPull; }
    public boolean isEnableOverPull() { return mEnableOverPull; }
    public boolean getEnableOverPull() { return mEnableOverPull; }
    /**
     * This only sets a flag that is read when a pull ends, so no refresh starts here, whereas in
     * QMUI this call starts a refresh on its own.
     */
    public void setToRefreshDirectly() { mToRefreshDirectly = true; }
    public boolean isRefreshing() { return mIsRefreshing; }
    public View getRefreshView() { return mRefreshView; }
    public View getTargetView() { ensureTarget(); return mTargetView; }

    public static boolean defaultCanScrollUp(View view) {
        return view != null && view.canScrollVertically(-1);
    }

    protected boolean canChildScrollUp() {
        ensureTarget();
        if (mChildScrollUpCallback != null) return mChildScrollUpCallback.canChildScrollUp(this, mTargetView);
        return defaultCanScrollUp(mTargetView);
    }

    private void ensureTarget() {
        if (mTargetView != null && mTargetView.getParent() == this) return;
        mTargetView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mRefreshView) { mTargetView = child; break; }
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int refreshIndex = indexOfChild(mRefreshView);
        if (refreshIndex < 0) return i;
        if (i == childCount - 1) return refreshIndex;
        return i >= refreshIndex ? i + 1 : i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (mTargetView != null) {
            mTargetView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        measureChild(mRefreshView, widthMeasureSpec, heightMeasureSpec);
        mRefreshInitOffset = -mRefreshView.getMeasuredHeight();
        if (!mIsDragging && mAnimator == null && !mIsRefreshing) mRefreshCurrentOffset = mRefreshInitOffset;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int width = getMeasuredWidth();
        if (mTargetView != null) {
            int left = getPaddingLeft(), top = getPaddingTop() + mTargetCurrentOffset;
            mTargetView.layout(left, top, left + mTargetView.getMeasuredWidth(), top + mTargetView.getMeasuredHeight());
        }
        int rw = mRefreshView.getMeasuredWidth(), rh = mRefreshView.getMeasuredHeight();
        mRefreshView.layout((width - rw) / 2, mRefreshCurrentOffset, (width + rw) / 2, mRefreshCurrentOffset + rh);
    }

    /**
     * This stub takes pulls only from plain touch events, whereas QMUIPullRefreshLayout also takes
     * them through nested scrolling from a child such as a RecyclerView.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || canChildScrollUp()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = false;
                mInitialDownY = ev.getY();
                mLastMotionY = mInitialDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialDownY;
                if (!mIsDragging && (dy > mTouchSlop || (mTargetCurrentOffset > mTargetInitOffset && Math.abs(dy) > mTouchSlop))) {
                    mIsDragging = true;
                    mLastMotionY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                break;
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mLastMotionY = mInitialDownY;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging) {
                    if (ev.getY() - mInitialDownY > mTouchSlop && !canChildScrollUp()) { mIsDragging = true; mLastMotionY = ev.getY(); }
                    return true;
                }
                float dy = ev.getY() - mLastMotionY;
                mLastMotionY = ev.getY();
                float factor = mTargetCurrentOffset > mTargetRefreshOffset ? 0.5f : 1f;
                moveTargetTo((int) (mTargetCurrentOffset + dy * factor));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    // vy is always 0 because this stub tracks no velocity, and onFinishPull never
                    // reads it; QMUIPullRefreshLayout passes the release fling velocity here.
                    onFinishPull(0, mRefreshInitOffset, mRefreshEndOffset, mRefreshView.getHeight(),
                            mTargetCurrentOffset, mTargetInitOffset, mTargetRefreshOffset);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Called when the finger lifts: refreshes when pulled far enough, else moves back. */
    protected void onFinishPull(int vy, int refreshInitOffset, int refreshEndOffset, int refreshViewHeight,
                                int targetCurrentOffset, int targetInitOffset, int targetRefreshOffset) {
        int threshold = mAutoScrollToRefreshMinOffset > 0 ? mAutoScrollToRefreshMinOffset : targetRefreshOffset;
        if (targetCurrentOffset - targetInitOffset >= threshold && (mToRefreshDirectly || targetCurrentOffset >= targetRefreshOffset || mAutoScrollToRefreshMinOffset > 0)) {
            animateTargetTo(targetRefreshOffset, this::onRefresh);
        } else {
            animateTargetTo(targetInitOffset, null);
        }
    }

    /** Where the content goes for a raw drag offset (not past the refresh offset unless over-pull is on). */
    protected int calculateTargetOffset(int target, int targetInitOffset, int targetRefreshOffset, boolean enableOverPull) {
        int offset = Math.max(target, targetInitOffset);
        if (!enableOverPull) offset = Math.min(offset, targetRefreshOffset);
        return offset;
    }

    private void moveTargetTo(int target) {
        int offset = calculateTargetOffset(target, mTargetInitOffset, mTargetRefreshOffset, mEnableOverPull);
        ensureTarget();
        if (mTargetView != null && offset != mTargetCurrentOffset) {
            mTargetView.offsetTopAndBottom(offset - mTargetCurrentOffset);
        }
        mTargetCurrentOffset = offset;
        if (mListener != null) mListener.onMoveTarget(offset);
        int refreshOffset;
        if (mRefreshOffsetCalculator != null) {
            refreshOffset = mRefreshOffsetCalculator.calculateRefreshOffset(mRefreshInitOffset, mRefreshEndOffset,
                    mRefreshView.getHeight(), mTargetCurrentOffset, mTargetInitOffset, mTargetRefreshOffset);
        } else {
            float fraction = mTargetRefreshOffset == mTargetInitOffset ? 1f
                    : Math.min(1f, (mTargetCurrentOffset - mTargetInitOffset) / (float) (mTargetRefreshOffset - mTargetInitOffset));
            refreshOffset = (int) (mRefreshInitOffset + (mRefreshEndOffset - mRefreshInitOffset) * fraction);
        }
        if (refreshOffset != mRefreshCurrentOffset) {
            mRefreshView.offsetTopAndBottom(refreshOffset - mRefreshCurrentOffset);
            mRefreshCurrentOffset = refreshOffset;
            if (mListener != null) mListener.onMoveRefreshView(refreshOffset);
        }
        if (!mIsRefreshing) {
            mIRefreshView.onPull(Math.min(mTargetCurrentOffset - mTargetInitOffset, mTargetRefreshOffset - mTargetInitOffset),
                    mTargetRefreshOffset - mTargetInitOffset, mTargetCurrentOffset - mTargetRefreshOffset);
        }
    }

    private void animateTargetTo(int end, Runnable then) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofInt(mTargetCurrentOffset, end);
        mAnimator.setDuration(Math.min(300, 50 + Math.abs(end - mTargetCurrentOffset)));
        mAnimator.addUpdateListener(a -> moveTargetTo((int) a.getAnimatedValue()));
        mAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(android.animation.Animator animation) {
                mAnimator = null;
                if (then != null) then.run();
            }
        });
        mAnimator.start();
    }

    protected void onRefresh() {
        if (mIsRefreshing) return;
        mIsRefreshing = true;
        mIRefreshView.doRefresh();
        if (mListener != null) mListener.onRefresh();
    }

    /** Starts a refresh as if pulled. */
    public void setToRefreshDirectlyAndRefresh() { animateTargetTo(mTargetRefreshOffset, this::onRefresh); }

    /** Ends the refresh: the refresh view stops and the content moves back. */
    public void finishRefresh() {
        mIsRefreshing = false;
        mIRefreshView.stop();
        animateTargetTo(mTargetInitOffset, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) { mIsDragging = false; }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) { mAnimator.cancel(); mAnimator = null; }
    }

    /** The default refresh view: an indeterminate spinner shown while refreshing. */
    public static class RefreshView extends ProgressBar implements IRefreshView {
        /**
         * The spinner here turns all the time, and pulling only fades it in, whereas QMUI's
         * default refresh view draws a circular progress arc that grows with the pull.
         */
        public RefreshView(Context context) {
            super(context);
            setIndeterminate(true);
            int size = (int) (32 * context.getResources().getDisplayMetrics().density);
            setLayoutParams(new LayoutParams(size, size));
        }
        @Override public void stop() { setAlpha(0f); }
        @Override public void doRefresh() { setAlpha(1f); }
        @Override public void onPull(int offset, int total, int overPull) { setAlpha(total <= 0 ? 1f : Math.min(1f, offset / (float) total)); }
    }
}
