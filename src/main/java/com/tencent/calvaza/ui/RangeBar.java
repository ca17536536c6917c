/*
 * Lays out and draws the control through helper objects that rebuild() recreates whenever the
 * size, tick count or style changes: a Bar for the track and ticks, a ConnectingLine, two Thumbs
 * and a zero-radius start point. The tick indices mLeftIndex and mRightIndex are the lasting
 * state. placeThumbs() turns them into thumb x positions, while a drag moves a thumb's x freely,
 * maps it back to an index on each move and snaps it onto its tick when the touch ends. Until the
 * view has a size, mBar is null, so drawing, touch handling and thumb placement wait for the first
 * onSizeChanged. The tick count and both indices are kept across instance-state save and restore.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.tencent.calvaza.ui.base.Bar;
import com.tencent.calvaza.ui.base.Drawables;
import com.tencent.calvaza.ui.base.Thumb;

/**
 * A horizontal bar of ticks with one or two thumbs that snap to them. The thumbs hold tick
 * indices (left, right); single-thumb mode has only the right one, the line then running from the
 * bar's start to it. The user drags a thumb, or taps the bar to move the nearest one there; the
 * listener hears the touch start, each index change and the touch end. Holding a thumb still for
 * a long press runs the runnable set with setRunnable. A special tick (e.g. a history mark) can be
 * drawn in its own colour and size.
 */
public class RangeBar extends View {

    /** Hears the bar's touches and index changes. */
    public interface OnRangeBarChangeListener {
        /** False makes the bar ignore touches. */
        default boolean isEnable() {
            return true;
        }

        /** A touch started; [hitThumb] when it landed on a thumb rather than elsewhere on the bar. */
        void onStartIndexChangeTouch(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, boolean hitThumb);

        /** The touch ended, the thumbs on their ticks. */
        void onStopIndexChangeTouch(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);

        /** An index changed, by the user's touch ([fromUser]) or by setThumbIndices. */
        void onIndexChange(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, boolean fromUser);
    }

    /**
     * Three ticks until setTickCount runs.
     */
    private static final int DEFAULT_TICK_COUNT = 3;

    private int mTickCount = DEFAULT_TICK_COUNT;
    private float mTickHeight;
    private float mBarWeight;
    private int mBarColor = Color.LTGRAY;
    private float mConnectingLineWeight;
    private int mConnectingLineColor = Color.BLACK;
    private boolean mDrawConnectingLine = true;
    private int mTicksMode = Bar.TICKS_CIRCLE;
    private boolean mSingleThumbMode = false;

    @Nullable
    private Drawable mThumbNormal;
    @Nullable
    private Drawable mThumbPressed;

    private int mLeftIndex = 0;
    /**
     * Starts on the last default tick (index 2), so the initial range spans the whole bar.
     */
    private int mRightIndex = DEFAULT_TICK_COUNT - 1;

    /**
     * -1 means no special tick; onDraw draws it only for an index of 0 or more.
     */
    private int mSpecialTickIndex = -1;
    private float mSpecialTickSize = -1;
    private int mSpecialTickColor = Color.GRAY;

    @Nullable
    private OnRangeBarChangeListener mListener;
    @Nullable
    private Runnable mLongPressRunnable;

    private Bar mBar;
    private ConnectingLine mConnectingLine;
    private Thumb mLeftThumb;
    private Thumb mRightThumb;
    /** The bar's start as a thumb-like point, where the line starts in single-thumb mode. */
    private Thumb mStartPoint;

    /**
     * The thumb held by the current gesture, set on ACTION_DOWN and cleared on up or cancel; move
     * events arriving without it are declined.
     */
    private Thumb mTouchedThumb;
    private float mDownX;
    private float mDownY;
    /**
     * How far, in pixels, a finger may drift before the press counts as a drag and the pending
     * long press is cancelled.
     */
    private final int mTouchSlop;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Default sizes in dp converted to pixels: a 2 dp bar, a 4 dp line and 6 dp ticks, so on a
        // density-3 screen the ticks are 18 px.
        mBarWeight = 2 * density;
        mConnectingLineWeight = 4 * density;
        mTickHeight = 6 * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- settings ----

    public void setOnRangeBarChangeListener(@Nullable OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    public void setRunnable(@Nullable Runnable runnable) {
        mLongPressRunnable = runnable;
    }

    /** The number of ticks (at least 2); the thumbs are kept within them. */
    public void setTickCount(int tickCount) {
        // At least two ticks keeps the divisor mTickCount - 1 in tickX above zero.
        mTickCount = Math.max(2, tickCount);
        // Shrinking the count pulls the thumbs onto the last valid tick; indices 6 and 7 with a
        // new count of 5 both become 4.
        mLeftIndex = clampIndex(mLeftIndex);
        mRightIndex = clampIndex(mRightIndex);
        if (mLeftIndex > mRightIndex) {
            mLeftIndex = mRightIndex;
        }
        // Recreates the bar with the new tick count and places the thumbs again.
        rebuild();
    }

    public int getTickCount() {
        return mTickCount;
    }

    public void setTickHeight(float tickHeight) {
        mTickHeight = tickHeight;
        rebuild();
    }

    public void setBarWeight(float barWeight) {
        mBarWeight = barWeight;
        rebuild();
    }

    public void setBarColor(int barColor) {
        mBarColor = barColor;
        rebuild();
    }

    public void setConnectingLineWeight(float weight) {
        mConnectingLineWeight = weight;
        rebuild();
    }

    public void setConnectingLineColor(int color) {
        mConnectingLineColor = color;
        rebuild();
    }

    /**
     * Only a redraw is needed, because onDraw reads the flag on every pass.
     */
    public void setDrawConnetionLine(boolean draw) {
        mDrawConnectingLine = draw;
        invalidate();
    }

    /** Bar.TICKS_LINE, TICKS_CIRCLE or TICKS_GONE. */
    public void setTicksMode(int ticksMode) {
        mTicksMode = ticksMode;
        // Before the first layout there is no bar yet; rebuild() passes mTicksMode to the one it
        // creates.
        if (mBar != null) {
            mBar.setTicksMode(ticksMode);
        }
        invalidate();
    }

    public void setSingleThumbMode(boolean singleThumbMode) {
        mSingleThumbMode = singleThumbMode;
        if (singleThumbMode) {
            // The left index is pinned to 0, so single-thumb mode reports a range starting at tick
            // 0.
            mLeftIndex = 0;
        }
        rebuild();
    }

    public boolean isSingleThumbMode() {
        return mSingleThumbMode;
    }

    public void setThumbImageNormal(@DrawableRes int drawableRes) {
        mThumbNormal = Drawables.getDrawable(getContext(), drawableRes);
        rebuild();
    }

    public void setThumbImagePressed(@DrawableRes int drawableRes) {
        mThumbPressed = Drawables.getDrawable(getContext(), drawableRes);
        rebuild();
    }

    /** Marks tick [index] with a dot of [size] px (negative: the tick height) in the special colour. */
    public void setSpacialTick(int index, float size) {
        mSpecialTickIndex = index;
        mSpecialTickSize = size;
        invalidate();
    }

    public void setSpacialTickColor(int color) {
        mSpecialTickColor = color;
        invalidate();
    }

    /** Puts the thumbs on ticks [leftIndex] and [rightIndex] (left ignored in single-thumb mode). */
    public void setThumbIndices(int leftIndex, int rightIndex) {
        // In single-thumb mode the left index is forced to 0. Out-of-range indices are clamped,
        // and a left index past the right one is moved onto it, so (5, 2) on 10 ticks becomes (2,
        // 2).
        int left = mSingleThumbMode ? 0 : clampIndex(leftIndex);
        int right = clampIndex(rightIndex);
        if (left > right) {
            left = right;
        }
        // The listener hears only a real change, marked as not coming from the user.
        boolean changed = left != mLeftIndex || right != mRightIndex;
        mLeftIndex = left;
        mRightIndex = right;
        // placeThumbs does nothing before the first layout; rebuild() later places the thumbs from
        // these indices.
        placeThumbs();
        invalidate();
        if (changed && mListener != null) {
            mListener.onIndexChange(this, mLeftIndex, mRightIndex, false);
        }
    }

    public int getLeftIndex() {
        return mLeftIndex;
    }

    public int getRightIndex() {
        return mRightIndex;
    }

    // ---- layout and drawing ----

    private int clampIndex(int index) {
        return Math.max(0, Math.min(mTickCount - 1, index));
    }

    /**
     * Half the widest thumb drawable, but never less than half the tick height; the bar is inset
     * by this amount on each side, so a thumb centred on the first or last tick still fits inside
     * the view.
     */
    private float thumbHalfWidth() {
        float half = 0;
        if (mThumbNormal != null) {
            half = Math.max(half, mThumbNormal.getIntrinsicWidth() / 2f);
        }
        if (mThumbPressed != null) {
            half = Math.max(half, mThumbPressed.getIntrinsicWidth() / 2f);
        }
        return Math.max(half, mTickHeight / 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The wanted height is the tallest of the tick, the line and both thumb drawables, plus
        // vertical padding; the width is whatever the parent offers.
        int wanted = (int) Math.ceil(Math.max(mTickHeight, mConnectingLineWeight));
        if (mThumbNormal != null) {
            wanted = Math.max(wanted, mThumbNormal.getIntrinsicHeight());
        }
        if (mThumbPressed != null) {
            wanted = Math.max(wanted, mThumbPressed.getIntrinsicHeight());
        }
        wanted += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuild();
    }

    private void rebuild() {
        // Without a size the helpers can't be laid out. onSizeChanged calls back here once the
        // view has one, and until then mBar keeps its last value, null before the first layout.
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            invalidate();
            return;
        }
        // The bar is inset by half a thumb plus the padding on each side; a 300 px wide view with
        // 12 px half-thumbs and no padding gives a bar starting at x 12 and 276 px long.
        float margin = thumbHalfWidth() + getPaddingLeft();
        float barWidth = Math.max(1f, width - margin - thumbHalfWidth() - getPaddingRight());
        // The bar runs along the vertical centre of the padded content.
        float y = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2f;
        mBar = new Bar(getContext(), margin, y, barWidth, mTickCount, mTickHeight, mBarWeight, mBarColor);
        mBar.setTicksMode(mTicksMode);
        mConnectingLine = new ConnectingLine(getContext(), y, mConnectingLineWeight, mConnectingLineColor);
        float targetRadius = Math.max(thumbHalfWidth(), height / 2f);
        mLeftThumb = new Thumb(margin, y, mThumbNormal, mThumbPressed, targetRadius);
        mRightThumb = new Thumb(margin, y, mThumbNormal, mThumbPressed, targetRadius);
        // A thumb with no drawables fixed at the bar's start, used only as the line's starting end
        // in single-thumb mode.
        mStartPoint = new Thumb(margin, y, null, null, 0);
        placeThumbs();
        invalidate();
    }

    private float tickX(int index) {
        // Ticks are evenly spaced; with the bar from 12 to 288 and 5 ticks, index 2 sits at 12 + 2
        // * 276 / 4 = 150.
        return mBar.getLeftX() + index * (mBar.getRightX() - mBar.getLeftX()) / (mTickCount - 1);
    }

    private void placeThumbs() {
        // Setters call this before the first layout, when the thumbs don't exist yet.
        if (mBar == null) {
            return;
        }
        mLeftThumb.setX(tickX(mLeftIndex));
        mRightThumb.setX(tickX(mRightIndex));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBar == null) {
            return;
        }
        mBar.draw(canvas);
        if (mSpecialTickIndex >= 0) {
            mBar.drawSpecialTick(canvas, mSpecialTickIndex, mSpecialTickColor, mSpecialTickSize);
        }
        // In single-thumb mode the hidden left thumb is skipped, both as the line's start and when
        // the thumbs are drawn.
        if (mDrawConnectingLine) {
            mConnectingLine.draw(canvas, mSingleThumbMode ? mStartPoint : mLeftThumb, mRightThumb);
        }
        if (!mSingleThumbMode) {
            mLeftThumb.draw(canvas);
        }
        mRightThumb.draw(canvas);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view, one not yet laid out, or a listener that switches touches off all
        // decline the event, so it goes elsewhere.
        if (!isEnabled() || mBar == null || (mListener != null && !mListener.isEnable())) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Keeps a scrolling parent from taking over the gesture while a thumb is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                mDownX = x;
                mDownY = y;
                boolean hitThumb = true;
                // The right thumb is tested first, so when both thumbs sit on the same spot the
                // right one is taken.
                if (mRightThumb.isInTargetZone(x, y)) {
                    mTouchedThumb = mRightThumb;
                } else if (!mSingleThumbMode && mLeftThumb.isInTargetZone(x, y)) {
                    mTouchedThumb = mLeftThumb;
                } else {
                    // A touch away from the thumbs takes the nearer thumb, which jumps to the
                    // touch point at once below.
                    hitThumb = false;
                    mTouchedThumb = nearestThumb(x);
                }
                mTouchedThumb.press();
                if (mListener != null) {
                    mListener.onStartIndexChangeTouch(this, mLeftIndex, mRightIndex, hitThumb);
                }
                // With a long-press runnable set, a press on a thumb posts it and leaves the thumb
                // in place; otherwise the thumb moves to the touch point immediately.
                if (hitThumb && mLongPressRunnable != null) {
                    postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                } else {
                    moveTouchedThumb(x);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mTouchedThumb == null) {
                    return false;
                }
                // Moving past the slop in either direction cancels the pending long press; smaller
                // jitter still moves the thumb but keeps the timer.
                if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
                    removeCallbacks(mLongPressRunnable);
                }
                moveTouchedThumb(x);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The runnable is withdrawn on every up or cancel, so a press released before the
                // timeout never runs it.
                removeCallbacks(mLongPressRunnable);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mTouchedThumb == null) {
                    return false;
                }
                mTouchedThumb.release();
                mTouchedThumb = null;
                // Puts the released thumb back from the finger's position onto its tick.
                placeThumbs();
                invalidate();
                if (mListener != null) {
                    mListener.onStopIndexChangeTouch(this, mLeftIndex, mRightIndex);
                }
                return true;
            default:
                return false;
        }
    }

    private Thumb nearestThumb(float x) {
        if (mSingleThumbMode) {
            return mRightThumb;
        }
        // Ties go to the left thumb.
        return Math.abs(x - mLeftThumb.getX()) <= Math.abs(x - mRightThumb.getX()) ? mLeftThumb : mRightThumb;
    }

    /** Moves the held thumb to [x] (within the bar and the other thumb) and reports a new index. */
    private void moveTouchedThumb(float x) {
        // Each thumb is kept within the bar and cannot pass the other's x, which keeps the left
        // index at or below the right one.
        float min = mBar.getLeftX();
        float max = mBar.getRightX();
        if (!mSingleThumbMode) {
            if (mTouchedThumb == mLeftThumb) {
                max = mRightThumb.getX();
            } else {
                min = mLeftThumb.getX();
            }
        }
        mTouchedThumb.setX(Math.max(min, Math.min(max, x)));
        // The index is the bar's nearest tick to the thumb's new x, clamped into range.
        int index = clampIndex(mBar.getNearestTickIndex(mTouchedThumb));
        int left = mTouchedThumb == mLeftThumb ? index : mLeftIndex;
        int right = mTouchedThumb == mRightThumb ? index : mRightIndex;
        // Moving within the same tick reports nothing; the listener hears each new index once,
        // marked as coming from the user.
        if (left != mLeftIndex || right != mRightIndex) {
            mLeftIndex = left;
            mRightIndex = right;
            if (mListener != null) {
                mListener.onIndexChange(this, mLeftIndex, mRightIndex, true);
            }
        }
    }

    // ---- state ----

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The view's own saved state is nested under a separate key, so super can restore it
        // unchanged.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("tickCount", mTickCount);
        bundle.putInt("leftIndex", mLeftIndex);
        bundle.putInt("rightIndex", mRightIndex);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The tick count is restored before the indices, so clampIndex checks them against the
            // saved count.
            mTickCount = bundle.getInt("tickCount", mTickCount);
            mLeftIndex = clampIndex(bundle.getInt("leftIndex", mLeftIndex));
            mRightIndex = clampIndex(bundle.getInt("rightIndex", mRightIndex));
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
            // Lays the bar out again for the restored count and places the thumbs on the restored
            // ticks.
            rebuild();
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
