// Stand-in for QMUI's QMUIDraggableScrollBar (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/** A scroll thumb drawn at the scroll percent along the view's height; it can fade out when idle. */
public class QMUIDraggableScrollBar extends View {
    private final Drawable mDrawable;
    private float mPercent = 0f;
    private boolean mEnableFadeInOut = true;
    private final Runnable mFadeOut = () -> animate().alpha(0f).setDuration(300).start();

    public QMUIDraggableScrollBar(Context context) { this(context, null); }

    public QMUIDraggableScrollBar(Context context, Drawable drawable) {
        super(context);
        mDrawable = drawable;
    }

    public void setEnableFadeInOut(boolean enable) { mEnableFadeInOut = enable; if (!enable) { removeCallbacks(mFadeOut); setAlpha(1f); } }

    public void setPercent(float percent) {
        mPercent = Math.max(0f, Math.min(1f, percent));
        setAlpha(1f);
        invalidate();
        if (mEnableFadeInOut) { removeCallbacks(mFadeOut); postDelayed(mFadeOut, 1000); }
    }

    public float getPercent() { return mPercent; }

    /** Told when the user drags the thumb: where to (0..1 of the way down) and when the drag ends. */
    public interface Callback {
        void onDragStarted();
        void onDragToPercent(float percent);
        void onDragEnd();
    }

    private Callback mCallback;
    private boolean mAdjustDistanceWithAnimation = true;
    private boolean mDragging = false;

    public void setCallback(Callback callback) { mCallback = callback; }

    /**
     * With animation (the default) a touch away from the thumb glides the content there; without,
     * it jumps there at once.
     */
    public void setAdjustDistanceWithAnimation(boolean adjust) { mAdjustDistanceWithAnimation = adjust; }

    private float percentAt(float y) {
        int range = getHeight() - getPaddingTop() - getPaddingBottom();
        return range <= 0 ? 0f : Math.max(0f, Math.min(1f, (y - getPaddingTop()) / range));
    }

    private void dragTo(float percent, boolean animate) {
        if (mCallback == null) return;
        if (animate && Math.abs(percent - mPercent) > 0.01f) {
            android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(mPercent, percent);
            animator.setDuration(200);
            animator.addUpdateListener(a -> { if (mCallback != null) mCallback.onDragToPercent((Float) a.getAnimatedValue()); });
            animator.start();
        } else {
            mCallback.onDragToPercent(percent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCallback == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                removeCallbacks(mFadeOut);
                setAlpha(1f);
                mCallback.onDragStarted();
                dragTo(percentAt(event.getY()), mAdjustDistanceWithAnimation);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) dragTo(percentAt(event.getY()), false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mCallback.onDragEnd();
                    if (mEnableFadeInOut) { removeCallbacks(mFadeOut); postDelayed(mFadeOut, 1000); }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = mDrawable != null && mDrawable.getIntrinsicWidth() > 0 ? mDrawable.getIntrinsicWidth() : (int) (4 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable == null) return;
        int h = mDrawable.getIntrinsicHeight() > 0 ? mDrawable.getIntrinsicHeight() : (int) (40 * getResources().getDisplayMetrics().density);
        int top = (int) ((getHeight() - getPaddingTop() - getPaddingBottom() - h) * mPercent) + getPaddingTop();
        mDrawable.setBounds(0, top, getWidth(), top + h);
        mDrawable.draw(canvas);
    }
}
