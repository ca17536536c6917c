// Stand-in for QMUI's QMUIProgressBar (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar drawn as a rect (TYPE_RECT), round rect (TYPE_ROUND_RECT) or ring (TYPE_CIRCLE), with an
 * optional centred text from a text generator and a listener told of each change.
 */
public class QMUIProgressBar extends View {
    public static final int TYPE_RECT = 0;
    public static final int TYPE_CIRCLE = 1;
    public static final int TYPE_ROUND_RECT = 2;

    public interface QMUIProgressBarTextGenerator {
        String generateText(QMUIProgressBar progressBar, int value, int maxValue);
    }

    public interface OnProgressChangeListener {
        void onProgressChange(QMUIProgressBar progressBar, int oldValue, int newValue);
    }

    private int mType = TYPE_RECT;
    private int mMaxValue = 100;
    private int mValue = 0;
    private int mDrawValue = 0;
    private int mProgressColor = Color.BLACK;
    private int mBackgroundColor = 0xFFDDDDDD;
    private int mStrokeWidth;
    private boolean mRoundCap = false;
    private QMUIProgressBarTextGenerator mTextGenerator;
    private OnProgressChangeListener mOnProgressChangeListener;
    private ValueAnimator mAnimator;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public QMUIProgressBar(Context context) { this(context, null); }
    public QMUIProgressBar(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    /**
     * The AttributeSet goes only to the base view, so the type, maximum, colours, stroke width and
     * text settings are not read from XML, unlike the library's bar, which takes them from its
     * styleable attributes.
     */
    public QMUIProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float d = context.getResources().getDisplayMetrics().density;
        mStrokeWidth = (int) (2 * d);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setColor(Color.BLACK);
    }

    public void setType(int type) { mType = type; invalidate(); }
    public void setMaxValue(int maxValue) { mMaxValue = Math.max(1, maxValue); invalidate(); }
    public int getMaxValue() { return mMaxValue; }
    /** Minified name of setType, as some callers use it (l(1) next to a twin's setType(1)). */
    public void l(int type) { setType(type); }
    /** Minified name of setMaxValue, as some callers use it (g(100) next to a twin's maxValue = 100). */
    public void g(int maxValue) { setMaxValue(maxValue); }
    public int getProgress() { return mValue; }
    public void setProgress(int progress) { setProgress(progress, true); }

    public void setProgress(int progress, boolean animated) {
        int value = Math.max(0, Math.min(progress, mMaxValue));
        int old = mValue;
        mValue = value;
        if (mAnimator != null) mAnimator.cancel();
        if (animated && isAttachedToWindow() && old != value) {
            mAnimator = ValueAnimator.ofInt(mDrawValue, value);
            mAnimator.setDuration(Math.min(1000, Math.abs(value - old) * 1000L / mMaxValue + 100));
            mAnimator.addUpdateListener(a -> { mDrawValue = (int) a.getAnimatedValue(); invalidate(); });
            mAnimator.start();
        } else {
            mDrawValue = value;
            invalidate();
        }
        if (mOnProgressChangeListener != null) mOnProgressChangeListener.onProgressChange(this, old, value);
    }

    public void setBarColor(int backgroundColor, int progressColor) { mBackgroundColor = backgroundColor; mProgressColor = progressColor; invalidate(); }
    public void setProgressColor(int color) { mProgressColor = color; invalidate(); }
    /**
     * This overrides the platform's View.setBackgroundColor: rather than replacing the view's
     * background drawable, it only recolours the unfilled track that onDraw paints.
     */
    public void setBackgroundColor(int color) { mBackgroundColor = color; invalidate(); }
    public void setStrokeWidth(int width) { mStrokeWidth = width; invalidate(); }
    public void setStrokeRoundCap(boolean roundCap) { mRoundCap = roundCap; invalidate(); }
    public void setTextColor(int color) { mTextPaint.setColor(color); invalidate(); }
    public void setTextSize(int size) { mTextPaint.setTextSize(size); invalidate(); }
    public void setQMUIProgressBarTextGenerator(QMUIProgressBarTextGenerator generator) { mTextGenerator = generator; invalidate(); }
    public QMUIProgressBarTextGenerator getQMUIProgressBarTextGenerator() { return mTextGenerator; }
    public void setOnProgressChangeListener(OnProgressChangeListener listener) { mOnProgressChangeListener = listener; }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        float fraction = mDrawValue / (float) mMaxValue;
        float l = getPaddingLeft(), t = getPaddingTop();
        if (mType == TYPE_CIRCLE) {
            float r = Math.min(w, h) / 2f - mStrokeWidth / 2f;
            float cx = l + w / 2f, cy = t + h / 2f;
            mRect.set(cx - r, cy - r, cx + r, cy + r);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setStrokeCap(mRoundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            mPaint.setColor(mBackgroundColor);
            canvas.drawCircle(cx, cy, r, mPaint);
            mPaint.setColor(mProgressColor);
            canvas.drawArc(mRect, -90, 360 * fraction, false, mPaint);
        } else {
            float radius = mType == TYPE_ROUND_RECT ? h / 2f : 0;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mBackgroundColor);
            mRect.set(l, t, l + w, t + h);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            mPaint.setColor(mProgressColor);
            mRect.set(l, t, l + w * fraction, t + h);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
        if (mTextGenerator != null) {
            String text = mTextGenerator.generateText(this, mDrawValue, mMaxValue);
            if (text != null) {
                Paint.FontMetrics fm = mTextPaint.getFontMetrics();
                canvas.drawText(text, l + w / 2f, t + h / 2f - (fm.ascent + fm.descent) / 2f, mTextPaint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) { mAnimator.cancel(); mAnimator = null; mDrawValue = mValue; }
    }
}
