// Stand-in for QMUI's QMUILoadingView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The twelve-spoke spinner: spokes fade round the circle while the view is shown. Short names the callers
 * use: a() = start, b() = stop, a(color) = setColor.
 */
public class QMUILoadingView extends View {
    private static final int LINE_COUNT = 12;
    private static final int DEGREE_PER_LINE = 360 / LINE_COUNT;
    private int mSize;
    private int mPaintColor;
    private int mAnimateValue = 0;
    private ValueAnimator mAnimator;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QMUILoadingView(Context context) { this(context, null); }
    public QMUILoadingView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    /**
     * The AttributeSet is passed on but never read, so a spinner inflated from XML is always 32dp
     * and white; the library's view reads its size and colour from its attributes.
     */
    public QMUILoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSize = (int) (32 * context.getResources().getDisplayMetrics().density);
        mPaintColor = Color.WHITE;
        initPaint();
    }

    public QMUILoadingView(Context context, int size, int color) {
        super(context);
        mSize = size;
        mPaintColor = color;
        initPaint();
    }

    private void initPaint() {
        mPaint.setColor(mPaintColor);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) { mPaintColor = color; mPaint.setColor(color); invalidate(); }
    public void a(int color) { setColor(color); }

    public void setSize(int size) { mSize = size; requestLayout(); }

    public void start() {
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofInt(0, LINE_COUNT - 1);
            mAnimator.addUpdateListener(animation -> { mAnimateValue = (int) animation.getAnimatedValue(); invalidate(); });
            mAnimator.setDuration(600);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.start();
        } else if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    public void a() { start(); }
    public void b() { stop(); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mSize, widthMeasureSpec), resolveSize(mSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;
        int saveCount = canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.rotate(mAnimateValue * DEGREE_PER_LINE);
        float width = size / 12f;
        float height = size / 6f;
        mPaint.setStrokeWidth(width);
        for (int i = 0; i < LINE_COUNT; i++) {
            canvas.rotate(DEGREE_PER_LINE);
            mPaint.setAlpha((int) (255f * (i + 1) / LINE_COUNT));
            canvas.drawLine(0, -size / 2f + width / 2f, 0, -size / 2f + height, mPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && isAttachedToWindow()) start(); else stop();
    }
}
