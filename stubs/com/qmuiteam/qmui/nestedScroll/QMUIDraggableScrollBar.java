// Stand-in for QMUI's QMUIDraggableScrollBar (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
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
