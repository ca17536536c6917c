/*
 * Draws several overlapping wave lines that pulse in height and sweep left while playing. One
 * repeating ValueAnimator drives two shared fields: a vertical factor that follows a triangle wave
 * every 1000 ms and a horizontal factor that ramps every 500 ms. Each update triggers a redraw in
 * onDraw. startAnimation and stopAnimation toggle mIsPlaying, and the window attach and detach
 * callbacks restart or cancel the animator. Any end or cancel resets the wave to its resting
 * full-height shape, scaled by the default multiplier.
 */
package com.tencent.calvaza.audio.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.UIUtil;

public class SoundWaveView extends View {
    public static final float DEFAULT_WAVE_HEIGHT_MULTIPLIER = 0.6f; //高度比例, 0~1.0f
    private int mWaveColor; //音浪颜色
    private Paint mPaint; //画笔
    private Path mPath; //线条路径
    /**
     * Holds the squared value from setWaveHeightMultiplier, and is reset to the default whenever
     * the animator ends or is cancelled.
     */
    private float mWaveHeightMultiplier = DEFAULT_WAVE_HEIGHT_MULTIPLIER; //播放中时音浪波长高度倍数, 0~1.0f
    private ValueAnimator mAnimator; //动画控制器
    private boolean mIsPlaying = false; //动画是否进行中
    /**
     * Ranges from -1 to 1, and a negative value flips the wave upside down.
     */
    float mYAnimatorValue = 0; //高度动画控制值
    /**
     * Ranges from 0 to 1, as the fraction of the view width by which the lines are shifted left.
     */
    float mXAnimatorValue = 0; //水平位移动画控制值
    private int mLineCount = 3; //线条数量


    public SoundWaveView(Context context) {
        this(context, null);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only styleable index 0 is read, as the wave color, and a built-in default color is used
        // when it is absent.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SoundWaveView, defStyleAttr, 0);
        try {
            mWaveColor = typedArray.getColor(0, 0xff1b88ee);
        } finally {
            typedArray.recycle();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mWaveColor);
        mPaint.setStrokeWidth(UIUtil.dpToPx(1));

        mPath = new Path();

        initAnimator();
        // Progress 0.5 gives 1, so before any animation the wave is drawn at full amplitude times
        // the multiplier.
        mYAnimatorValue = getYAnimatorValue(0.5f);
    }

    /**
     * Changes only the paint color and requests no redraw; onDraw still takes each line's alpha
     * from mWaveColor, which this does not update.
     */
    public void setWaveColor(int color) {
        mPaint.setColor(color);
    }

    private void initAnimator() {
        if (null == mAnimator) {
            mAnimator = ValueAnimator.ofFloat(0f, 1.0f);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setDuration(1000);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Uses play time modulo each period rather than the animated fraction, e.g.
                    // 1250 ms gives Y progress 0.25 and X progress 0.5.
                    mYAnimatorValue = getYAnimatorValue((valueAnimator.getCurrentPlayTime() % 1000) / 1000.0f);
                    mXAnimatorValue = getXAnimatorValue((valueAnimator.getCurrentPlayTime() % 500) / 500.0f);
                    invalidate();
                }
            });
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    resetAnimatorValue();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    resetAnimatorValue();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Runs on both end and cancel, so stopping or detaching restores the resting shape and
     * discards any multiplier set by setWaveHeightMultiplier.
     */
    final void resetAnimatorValue() {
        mYAnimatorValue = getYAnimatorValue(0.5f);
        mWaveHeightMultiplier = DEFAULT_WAVE_HEIGHT_MULTIPLIER;
        invalidate();
    }

    /**
     * 设置开始播放, 显示动画
     */
    public void startAnimation() {
        // The flag keeps repeated calls from restarting the animator mid-cycle.
        if (mIsPlaying) {
            return;
        }

        mIsPlaying = true;
        mAnimator.start();
    }

    /**
     * 停止播放, 音浪恢复到默认振幅
     */
    public void stopAnimation() {
        if (!mIsPlaying) {
            return;
        }
        mIsPlaying = false;
        // Cancelling fires onAnimationCancel, which resets the wave.
        mAnimator.cancel();
    }

    /**
     * 设置音浪振幅的比例, 值为0~1
     * @param heightMultiplier 高度比例(0到1.0)
     */
    public void setWaveHeightMultiplier(float heightMultiplier) {
        // Clamped to 0..1 and then squared, so 0.5 gives 0.25 and 2.0 gives 1.0; the new value
        // appears on the next redraw.
        heightMultiplier = Math.min(Math.max(0, heightMultiplier), 1.0f);
        mWaveHeightMultiplier = heightMultiplier * heightMultiplier;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the animator but leaves mIsPlaying set, so a view that was playing
        // resumes here.
        if (mIsPlaying) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewHeightCenter = getHeight() / 2;
        int waveLength = getWidth();

        int waveWidth = waveLength / 4;
        // Example: height 100, mY 1 and multiplier 0.6 give 50 * 1 * 0.6 = 30 px as the
        // control-point offset.
        int waveHeight = (int) (mYAnimatorValue * viewHeightCenter * mWaveHeightMultiplier);

        int xOffset = (int) (-waveLength * mXAnimatorValue);
        int xInterval = -waveLength / 5;

        for (int index = 0; index < mLineCount; index++) {
            mPaint.setAlpha(getLineAlpha(index));
            int xStart = xOffset + xInterval * index;

            mPath.reset();
            mPath.moveTo(xStart, viewHeightCenter);

            // Each pass appends an upward and a downward cubic of 2 * waveWidth each, exactly one
            // view width, so the path grows from its negative start until it passes the right
            // edge.
            while (xStart < waveLength) {
                //上半部分曲线
                mPath.rCubicTo(0, 0,
                        waveWidth, -waveHeight,
                        2 * waveWidth, 0);
                //下半部分曲线
                mPath.rCubicTo(0, 0,
                        waveWidth, waveHeight,
                        2 * waveWidth, 0);

                xStart += waveLength;
            }

            canvas.drawPath(mPath, mPaint);
        }
    }

    /**
     * Fades lines by index relative to the base color's alpha, using 50%, 30% and then 10% for
     * every later line, e.g. 255 gives 127, 76 and 25.
     */
    private int getLineAlpha(int index) {
        int alpha = Color.alpha(mWaveColor);
        switch (index) {
            case 0:
                return (int) (alpha * 0.5f);
            case 1:
                return (int) (alpha * 0.3f);
            default:
                return (int) (alpha * 0.1f);
        }
    }

    /**
     * X轴动画控制器
     */
    final float getXAnimatorValue(float progress) {
        return progress;
    }

    /**
     * Y轴动画控制器
     */
    final float getYAnimatorValue(float progress) {
        // Forms a triangle wave: 0 maps to -1, 0.25 to 0, 0.5 to 1, 0.75 to 0 and 1 back to -1.
        if (progress < 0.5f) {
            return 4 * progress - 1;
        } else {
            return -4 * progress + 3;
        }
    }
}
