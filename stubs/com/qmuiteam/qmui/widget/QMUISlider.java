// Stand-in for QMUI's QMUISlider (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A horizontal bar from 0 to tickCount with a draggable thumb view. Dragging or tapping moves the progress
 * (snapped to whole ticks) and tells the callback; a recorded progress can be marked on the bar.
 * Subclasses draw the bar (drawRect), the record mark (drawRecordProgress) and make the thumb (onCreateThumbView).
 */
public class QMUISlider extends FrameLayout {
    /** Slider events; every one has a do-nothing default. */
    public interface Callback {
        default void onProgressChange(QMUISlider slider, int progress, int tickCount, boolean fromUser) { }
        default void onTouchDown(QMUISlider slider, int progress, int tickCount, boolean hitThumb) { }
        default void onTouchUp(QMUISlider slider, int progress, int tickCount) { }
        default void onStartMoving(QMUISlider slider, int progress, int tickCount) { }
        default void onStopMoving(QMUISlider slider, int progress, int tickCount) { }
        default void onLongTouch(QMUISlider slider, int progress, int tickCount) { }
    }

    public static class DefaultCallback implements Callback { }

    /** The thumb: a view that renders the progress and shows its pressed state. */
    public interface IThumbView {
        void render(int progress, int tickCount);
        void setPress(boolean press);
        int getLeftRightMargin();
    }

    private int mBarHeight;
    private int mBarNormalColor = 0xFFDDDDDD;
    private int mBarProgressColor = Color.BLACK;
    private int mRecordProgressColor = 0xFF999999;
    private int mTickCount = 100;
    private int mCurrentProgress = 0;
    private int mRecordProgress = -1;
    private boolean mClickToChangeProgress = true;
    private Callback mCallback;
    private final View mThumbView;
    private final IThumbView mIThumbView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mTouchSlop;
    private boolean mIsMoving = false;
    private boolean mHitThumb = false;
    private float mDownX;
    private final Runnable mLongTouchRunnable = () -> { if (mCallback != null) mCallback.onLongTouch(this, mCurrentProgress, mTickCount); };

    public QMUISlider(Context context) { this(context, null); }
    public QMUISlider(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    /**
     * This stub reads nothing from attrs or defStyleAttr, so the bar height, colours and tick
     * count stay at the fixed defaults above; QMUI's QMUISlider takes them from its QMUISlider
     * styleable attributes in XML.
     */
    public QMUISlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        float d = context.getResources().getDisplayMetrics().density;
        mBarHeight = (int) (2 * d);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int thumbSize = (int) (24 * d);
        IThumbView thumb = onCreateThumbView(context, thumbSize, 0);
        if (!(thumb instanceof View)) throw new IllegalArgumentException("thumb view must be a View");
        mIThumbView = thumb;
        mThumbView = (View) thumb;
        LayoutParams lp = mThumbView.getLayoutParams() instanceof LayoutParams ? (LayoutParams) mThumbView.getLayoutParams()
                : new LayoutParams(thumbSize, thumbSize);
        addView(mThumbView, lp);
        mIThumbView.render(mCurrentProgress, mTickCount);
    }

    /** Makes the thumb; the default is a round black dot. */
    protected IThumbView onCreateThumbView(Context context, int thumbSize, int thumbStyleAttr) {
        return new DefaultThumbView(context, thumbSize);
    }

    public View getThumbView() { return mThumbView; }

    public void setCallback(Callback callback) { mCallback = callback; }
    public Callback getCallback() { return mCallback; }
    public int getBarHeight() { return mBarHeight; }
    public void setBarHeight(int barHeight) { mBarHeight = barHeight; requestLayout(); invalidate(); }
    public int getBarNormalColor() { return mBarNormalColor; }
    public void setBarNormalColor(int color) { mBarNormalColor = color; invalidate(); }
    public int getBarProgressColor() { return mBarProgressColor; }
    public void setBarProgressColor(int color) { mBarProgressColor = color; invalidate(); }
    public void setRecordProgressColor(int color) { mRecordProgressColor = color; invalidate(); }
    public void setClickToChangeProgress(boolean click) { mClickToChangeProgress = click; }

    public int getTickCount() { return mTickCount; }
    public void setTickCount(int tickCount) {
        if (mTickCount == tickCount) return;
        mTickCount = Math.max(1, tickCount);
        setCurrentProgressInternal(Math.min(mCurrentProgress, mTickCount), false);
        invalidate();
    }

    public int getCurrentProgress() { return mCurrentProgress; }
    public void setCurrentProgress(int progress) { setCurrentProgressInternal(progress, false); }

    public int getRecordProgress() { return mRecordProgress; }
    public void setRecordProgress(int recordProgress) { mRecordProgress = recordProgress; invalidate(); }

    public boolean isMoving() { return mIsMoving; }

    private void setCurrentProgressInternal(int progress, boolean fromUser) {
        int p = Math.max(0, Math.min(progress, mTickCount));
        boolean changed = p != mCurrentProgress;
        mCurrentProgress = p;
        mIThumbView.render(p, mTickCount);
        requestLayout();
        invalidate();
        if ((changed || fromUser) && mCallback != null) mCallback.onProgressChange(this, p, mTickCount, fromUser);
    }

    private int barLeft() { return getPaddingLeft() + mIThumbView.getLeftRightMargin() + mThumbView.getMeasuredWidth() / 2; }
    private int barRight() { return getWidth() - getPaddingRight() - mIThumbView.getLeftRightMargin() - mThumbView.getMeasuredWidth() / 2; }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int h = bottom - top;
        int range = barRight() - barLeft();
        int cx = barLeft() + (mTickCount == 0 ? 0 : (int) (range * (mCurrentProgress / (float) mTickCount)));
        int tw = mThumbView.getMeasuredWidth(), th = mThumbView.getMeasuredHeight();
        int tTop = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - th) / 2;
        mThumbView.layout(cx - tw / 2, tTop, cx - tw / 2 + tw, tTop + th);
        onLayoutCustomChildren(changed, left, top, right, bottom);
    }

    /** Lays out any further children a subclass added; the thumb is already placed. */
    protected void onLayoutCustomChildren(boolean changed, int left, int top, int right, int bottom) { }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = barLeft(), right = barRight();
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mRect.set(left, y - mBarHeight / 2f, right, y + mBarHeight / 2f);
        mPaint.setColor(mBarNormalColor);
        drawRect(canvas, mRect, mBarHeight, mPaint, false);
        float px = left + (right - left) * (mTickCount == 0 ? 0 : mCurrentProgress / (float) mTickCount);
        mRect.set(left, y - mBarHeight / 2f, px, y + mBarHeight / 2f);
        mPaint.setColor(mBarProgressColor);
        drawRect(canvas, mRect, mBarHeight, mPaint, true);
        if (mRecordProgress >= 0 && mRecordProgress <= mTickCount && mTickCount > 0) {
            float rx = left + (right - left) * (mRecordProgress / (float) mTickCount);
            mRect.set(rx - mBarHeight / 2f, y - mBarHeight / 2f, rx + mBarHeight / 2f, y + mBarHeight / 2f);
            mPaint.setColor(mRecordProgressColor);
            drawRecordProgress(canvas, mRect, mPaint);
        }
        onDrawTick(canvas, mCurrentProgress, mTickCount, left, right, y, mPaint, mBarNormalColor, mBarProgressColor);
    }

    /** Hook for ticks; QMUISeekBar draws them. */
    protected void onDrawTick(Canvas canvas, int currentTickCount, int totalTickCount, int left, int right, float y,
                              Paint paint, int barNormalColor, int barProgressColor) { }

    protected void drawRect(Canvas canvas, RectF rect, int barHeight, Paint paint, boolean forProgress) {
        canvas.drawRoundRect(rect, barHeight / 2f, barHeight / 2f, paint);
    }

    protected void drawRecordProgress(Canvas canvas, RectF rect, Paint paint) {
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.height(), paint);
    }

    private int progressAt(float x) {
        int left = barLeft(), right = barRight();
        if (right <= left) return 0;
        float fraction = Math.max(0f, Math.min(1f, (x - left) / (right - left)));
        return Math.round(fraction * mTickCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mHitThumb = event.getX() >= mThumbView.getLeft() && event.getX() <= mThumbView.getRight()
                        && event.getY() >= mThumbView.getTop() && event.getY() <= mThumbView.getBottom();
                mIThumbView.setPress(true);
                if (mCallback != null) mCallback.onTouchDown(this, mCurrentProgress, mTickCount, mHitThumb);
                postDelayed(mLongTouchRunnable, ViewConfiguration.getLongPressTimeout());
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsMoving && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mIsMoving = true;
                    removeCallbacks(mLongTouchRunnable);
                    if (mCallback != null) mCallback.onStartMoving(this, mCurrentProgress, mTickCount);
                }
                if (mIsMoving) setCurrentProgressInternal(progressAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongTouchRunnable);
                mIThumbView.setPress(false);
                if (mIsMoving) {
                    mIsMoving = false;
                    if (mCallback != null) mCallback.onStopMoving(this, mCurrentProgress, mTickCount);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && mClickToChangeProgress && !mHitThumb) {
                    setCurrentProgressInternal(progressAt(event.getX()), true);
                }
                if (mCallback != null) mCallback.onTouchUp(this, mCurrentProgress, mTickCount);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** The default thumb: a black dot that grows a little while pressed. */
    public static class DefaultThumbView extends View implements IThumbView {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mSize;

        public DefaultThumbView(Context context, int size) {
            super(context);
            mSize = size;
            mPaint.setColor(Color.BLACK);
            setLayoutParams(new LayoutParams(size, size));
        }

        @Override protected void onMeasure(int w, int h) { setMeasuredDimension(mSize, mSize); }
        @Override protected void onDraw(Canvas canvas) { canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint); }
        @Override public void render(int progress, int tickCount) { invalidate(); }
        @Override public void setPress(boolean press) { setScaleX(press ? 1.2f : 1f); setScaleY(press ? 1.2f : 1f); }
        @Override public int getLeftRightMargin() { return 0; }
    }
}
