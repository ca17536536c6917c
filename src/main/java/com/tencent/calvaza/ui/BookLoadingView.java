/*
 * Draws a looping loading animation: a container drawable with six horizontal bars, three on each
 * half, that grow in and shrink out on a staggered schedule. One progress value in [0, 1],
 * mAnimationProgress, drives every bar. The repeating ValueAnimator feeds it once start() runs,
 * and setProgress() and onPull() set it directly while a pull-to-refresh drag is in progress.
 * doRefresh() hands over from drag-driven to animator-driven progress at the same point.
 * Visibility changes, detachment and stop() all end the animator through cancel().
 */
package com.tencent.calvaza.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.core.content.a;

import com.qmuiteam.qmui.util.f_2;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;
import com.tencent.calvaza.util.UIUtil;

/**
 * The pull-refresh callbacks are onPull, doRefresh and stop; the rest is plain View drawing and
 * animator control.
 */
public class BookLoadingView extends View implements QMUIPullRefreshLayout.c_2 {
    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_SMALL = 1;
    /**
     * Pull distance in pixels (24 dp) that must be passed before onPull moves the progress off 0.
     */
    private static final int sLoadingStartTop;
    /**
     * Per-bar timing as fractions of one cycle, indexed 0-2 for the left bars and 3-5 for the
     * right bars, top to bottom. For each bar, appear start < appear end <= disappear start <
     * disappear end, which calculateLineWidth relies on.
     */
    float[] lineAppearEndTime;
    float[] lineAppearStartTime;
    float[] lineDisappearEndTime;
    float[] lineDisappearStartTime;
    /**
     * Current position in the cycle, 0 to 1, read by onDraw; written by the animator listener and
     * by setProgress.
     */
    private float mAnimationProgress;
    private ValueAnimator mAnimator;
    private int mColor;
    private Drawable mContainerDrawable;
    private int mContainerHeight;
    private int mContainerWidth;
    private int mLineHeight;
    /**
     * mLineInset is the gap from each outer edge to the bars; mLineInsetCenter is taken off the
     * bar length again so the halves leave a gap in the middle.
     */
    private int mLineInset;
    private int mLineInsetCenter;
    private Paint mLinePaint;
    private int mSize;

    static {
        sLoadingStartTop = UIUtil.dpToPx(24);
    }

    public BookLoadingView(Context context, int size) {
        super(context);
        this.mSize = size;
        init();
    }

    public BookLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = getContext().obtainStyledAttributes(attrs, com.tencent.calvaza.eink.R.styleable.BookLoadingView);
        // Index 0 of the BookLoadingView styleable selects the size; without it the view uses
        // SIZE_NORMAL.
        this.mSize = array.getInteger(0, SIZE_NORMAL);
        array.recycle();
        init();
    }

    /**
     * Piecewise-linear width: 0 before appearing, growing to full, held, then shrinking back to 0,
     * and 0 again after disappearing. For bar 0 (appear 0.0111 to 0.1667) at progress 0.0889:
     * 0.0778 / 0.1556 = 0.5, so half of lineLengthMax.
     */
    private float calculateLineWidth(float appearStartTime, float appearEndTime, float disAppearStartTime, float disAppearEndTime, int lineLengthMax) {
        float width = 0.0f;
        if (this.mAnimationProgress < appearStartTime) {
            width = 0.0f;
        } else if (this.mAnimationProgress < appearEndTime) {
            width = (this.mAnimationProgress - appearStartTime) / (appearEndTime - appearStartTime) * lineLengthMax;
        } else if (this.mAnimationProgress < disAppearStartTime) {
            width = (float) lineLengthMax;
        } else if (this.mAnimationProgress < disAppearEndTime) {
            width = ((float) lineLengthMax) - (this.mAnimationProgress - disAppearStartTime) / (disAppearEndTime - disAppearStartTime) * ((float) lineLengthMax);
        }
        return width;
    }

    /**
     * Growing bars are anchored at startX. Shrinking bars keep their right end fixed so they
     * retract toward it. With startX 9, length 33 and width 10, x = 42 - 10 = 32.
     */
    private float calculateLineX(int startX, int lineLengthMax, float lineWidth, boolean isLeft) {
        return isLeft ? (float) startX : ((float) (startX + lineLengthMax)) - (lineWidth * 1.0f);
    }

    /**
     * end() stops the repeating animator. Removing the listener stops further progress writes;
     * start() adds a fresh one.
     */
    public void cancel() {
        if (this.mAnimator != null) {
            this.mAnimator.end();
            this.mAnimator.removeAllUpdateListeners();
        }
    }

    @Override
    public void doRefresh() {
        // Resumes the animator from wherever the drag left the progress, so the bars do not jump
        // back to 0.
        startFromProgress(this.mAnimationProgress);
    }

    public float getCurrentProgress() {
        return this.mAnimationProgress;
    }

    /**
     * Both constructors call this, and onDraw depends on the drawable, sizes, paint and timing
     * arrays it sets up.
     */
    public void init() {
        if (this.mSize == SIZE_SMALL) {
            this.mContainerDrawable = f_2.a(getContext(), com.tencent.calvaza.eink.R.drawable.loading_small);
        } else {
            this.mContainerDrawable = f_2.a(getContext(), com.tencent.calvaza.eink.R.drawable.loading);
        }
        if (this.mSize == SIZE_SMALL) {
            this.mLineInset = UIUtil.dpToPx(7);
            this.mLineInsetCenter = UIUtil.dpToPx(6);
        } else {
            this.mLineInset = UIUtil.dpToPx(9);
            this.mLineInsetCenter = UIUtil.dpToPx(8);
        }
        if (this.mSize == SIZE_SMALL) {
            // Height is truncated to whole pixels; at density 1.5 a small bar is (int) 2.25 = 2
            // px.
            this.mLineHeight = (int) (1.5f * UIUtil.DeviceInfo.DENSITY);
        } else {
            this.mLineHeight = (int) (2.0f * UIUtil.DeviceInfo.DENSITY);
        }
        // With no drawable both sizes stay 0, and onMeasure then reports 0 x 0.
        if (this.mContainerDrawable != null) {
            this.mContainerWidth = this.mContainerDrawable.getIntrinsicWidth();
            this.mContainerHeight = this.mContainerDrawable.getIntrinsicHeight();
        }
        this.mLinePaint = new Paint();
        this.mColor = a.a(getContext(), R.color.config_color_separator_darken);
        // Left bars start appearing 0.0556 apart top to bottom and disappear in reverse order,
        // bottom first from 0.5. The right bars trail: the top right bar starts with the bottom
        // left bar and disappears 0.2222 later than its left counterpart. Every bar is gone after
        // 0.8889, so the end of each cycle shows no bars.
        this.lineAppearStartTime = new float[]{0.011111111f, 0.06666667f, 0.12222222f, 0.12222222f, 0.17777778f, 0.23333333f};
        this.lineAppearEndTime = new float[]{0.16666667f, 0.22222222f, 0.2777778f, 0.2777778f, 0.33333334f, 0.3888889f};
        this.lineDisappearStartTime = new float[]{0.6111111f, 0.5555556f, 0.5f, 0.7222222f, 0.6666667f, 0.6111111f};
        this.lineDisappearEndTime = new float[]{0.7777778f, 0.7222222f, 0.6666667f, 0.8888889f, 0.8333333f, 0.7777778f};
        // One 0-to-1 cycle lasts 1500 ms and repeats indefinitely. The linear interpolator keeps
        // progress proportional to elapsed time, so the timing arrays map straight to
        // milliseconds.
        this.mAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        this.mAnimator.setDuration(1500);
        this.mAnimator.setRepeatCount(-1);
        this.mAnimator.setInterpolator(new LinearInterpolator());
    }

    public boolean isRunning() {
        return this.mAnimator != null && this.mAnimator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The container is drawn at its intrinsic size from the top-left corner, which matches the
        // size onMeasure reports.
        this.mContainerDrawable.setBounds(0, 0, this.mContainerWidth, this.mContainerHeight);
        this.mContainerDrawable.draw(canvas);
        int width = getWidth();
        // Worked sizes: width 100 px with insets 9 and 8 gives a bar slot of 41 - 8 = 33 px. Right
        // bars then start at 100 - 9 - 33 = 58.
        int bookLineLength = (getWidth() / 2) - this.mLineInset;
        int centerLineLength = bookLineLength - this.mLineInsetCenter;
        float[] lineWidth = new float[]{calculateLineWidth(this.lineAppearStartTime[0], this.lineAppearEndTime[0], this.lineDisappearStartTime[0], this.lineDisappearEndTime[0], centerLineLength), calculateLineWidth(this.lineAppearStartTime[1], this.lineAppearEndTime[1], this.lineDisappearStartTime[1], this.lineDisappearEndTime[1], centerLineLength), calculateLineWidth(this.lineAppearStartTime[2], this.lineAppearEndTime[2], this.lineDisappearStartTime[2], this.lineDisappearEndTime[2], centerLineLength), calculateLineWidth(this.lineAppearStartTime[3], this.lineAppearEndTime[3], this.lineDisappearStartTime[3], this.lineDisappearEndTime[3], centerLineLength), calculateLineWidth(this.lineAppearStartTime[4], this.lineAppearEndTime[4], this.lineDisappearStartTime[4], this.lineDisappearEndTime[4], centerLineLength), calculateLineWidth(this.lineAppearStartTime[5], this.lineAppearEndTime[5], this.lineDisappearStartTime[5], this.lineDisappearEndTime[5], centerLineLength)};
        // Indices 0-2 start at the left inset and 3-5 at the mirrored right position. A bar counts
        // as growing, and so is left-anchored, until its disappear start.
        float[] lineX = new float[]{calculateLineX(this.mLineInset, centerLineLength, lineWidth[0], this.mAnimationProgress < this.lineDisappearStartTime[0]), calculateLineX(this.mLineInset, centerLineLength, lineWidth[1], this.mAnimationProgress < this.lineDisappearStartTime[1]), calculateLineX(this.mLineInset, centerLineLength, lineWidth[2], this.mAnimationProgress < this.lineDisappearStartTime[2]), calculateLineX(width - this.mLineInset - centerLineLength, centerLineLength, lineWidth[3], this.mAnimationProgress < this.lineDisappearStartTime[3]), calculateLineX(width - this.mLineInset - centerLineLength, centerLineLength, lineWidth[4], this.mAnimationProgress < this.lineDisappearStartTime[4]), calculateLineX(width - this.mLineInset - centerLineLength, centerLineLength, lineWidth[5], this.mAnimationProgress < this.lineDisappearStartTime[5])};
        int lineYOffset = this.mSize == SIZE_SMALL ? UIUtil.dpToPx(6) : UIUtil.dpToPx(8);
        // Middle row is centred vertically, and the other rows sit one offset (6 or 8 dp) above
        // and below it.
        int firstLineY = (getHeight() / 2) - (this.mLineHeight / 2);
        int[] lineY = new int[]{firstLineY - lineYOffset, firstLineY, firstLineY + lineYOffset, firstLineY - lineYOffset, firstLineY, firstLineY + lineYOffset};
        this.mLinePaint.setColor(this.mColor);
        for (int i = 0; i < 6; i++) {
            canvas.drawRect(lineX[i], (float) lineY[i], (lineWidth[i] * 1.0f) + lineX[i], (float) (lineY[i] + this.mLineHeight), this.mLinePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the view is always the container drawable's intrinsic size.
        setMeasuredDimension(this.mContainerWidth, this.mContainerHeight);
    }

    @Override
    public void onPull(int offsetY, int height, int maxDragHeight) {
        // Below the threshold the computed value is negative, and setProgress ignores it, so
        // progress stays 0.
        if (offsetY < sLoadingStartTop) {
            setProgress(0.0f);
        }
        // Maps the drag past the threshold onto the first half of the cycle, reaching 0.5 only
        // when offsetY equals height. With a 72 px threshold, height 200 and offsetY 136: 64 / 128
        // * 0.5 = 0.25.
        setProgress((((float) (offsetY - sLoadingStartTop)) / ((float) (height - sLoadingStartTop))) * 0.5f);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any state other than VISIBLE (0) stops the animator.
        if (visibility != 0) {
            cancel();
        }
    }

    public void setColor(int clr) {
        if (this.mContainerDrawable != null) {
            // mutate() keeps the tint and alpha on this drawable instead of shared constant state.
            // The bar colour changes only on the next redraw, since no invalidate() is called.
            this.mContainerDrawable.mutate();
            UIUtil.DrawableTools.setDrawableTintColor(this.mContainerDrawable, clr);
            this.mContainerDrawable.setAlpha(Color.alpha(clr));
        }
        this.mColor = clr;
    }

    public void setProgress(float p) {
        // Values outside [0, 1] are ignored and the current progress is kept.
        if (!(p < 0.0f) && !(p > 1.0f)) {
            this.mAnimationProgress = p;
            invalidate();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // GONE (8) and INVISIBLE (4) stop the animation; VISIBLE (0) starts it.
        if (visibility == 8 || visibility == 4) {
            cancel();
        } else if (visibility == 0) {
            start();
        }
    }

    public void start() {
        // A running animator is left as is. Otherwise the old listener is swapped for a new one,
        // so only one listener ever writes the progress.
        if (this.mAnimator != null && !this.mAnimator.isRunning()) {
            this.mAnimator.removeAllUpdateListeners();
            this.mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    BookLoadingView.this.mAnimationProgress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    BookLoadingView.this.invalidate();
                }
            });
            this.mAnimator.start();
        }
    }

    public void startFromProgress(float progress) {
        if (this.mAnimator != null) {
            if (!this.mAnimator.isRunning()) {
                start();
            }
            // Seeks within the cycle. For example, progress 0.25 of 1500 ms seeks to 375 ms.
            this.mAnimator.setCurrentPlayTime((int) (((float) this.mAnimator.getDuration()) * progress));
        }
    }

    @Override
    public void stop() {
        cancel();
    }
}
