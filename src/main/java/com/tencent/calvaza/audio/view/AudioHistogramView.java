package com.tencent.calvaza.audio.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound wave of a recording, one bar per cell, as LectureRecordingView shows it: while
 * recording, each wave value (0..1, from setWaveHeightMultiplier) adds a bar at the right end; when
 * a recording is played, an indicator walks over the bars, one cell per animation cycle
 * (AudioHistogramIndicatorListener moves mIndicatorFramesX), and the listener hears the played
 * part as a percent.
 */
public class AudioHistogramView extends View {

    /** Told when playback starts or pauses, and as the indicator moves (percent 0..1). */
    public interface ActionListener {
        void onPausePlay();

        void onStartPlay();

        void onIndicatorPercentChange(float percent);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_PLAYING = 2;

    private final List<Float> mValues = new ArrayList<>();
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPlayedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBarWidth;
    private final float mBarGap;
    private final float mMinBarHeight;

    private int mState = STATE_IDLE;
    private ActionListener mActionListener;
    private ValueAnimator mIndicatorAnimator;
    /** Length of the recording in ms: the play time of all the bars. */
    private long mDuration = 0;

    /** Left edge of the cell the indicator is in; AudioHistogramIndicatorListener moves it on. */
    float mIndicatorFramesX = 0;
    /** How far the indicator is into its current cell (0..1). */
    private float mCellFraction = 0;

    public AudioHistogramView(Context context) {
        this(context, null);
    }

    public AudioHistogramView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioHistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mBarWidth = 2 * density;
        mBarGap = 2 * density;
        mMinBarHeight = 2 * density;
        mBarPaint.setColor(Color.BLACK);
        mPlayedPaint.setColor(Color.GRAY);
        mIndicatorPaint.setColor(Color.BLACK);
        mIndicatorPaint.setStrokeWidth(density);
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    /** Width of one bar and the gap after it. */
    float getCellWidth() {
        return mBarWidth + mBarGap;
    }

    private float getContentWidth() {
        return mValues.size() * getCellWidth();
    }

    // ------------------------------------------------------------------ recording

    /** Starts (or continues, when [keep] is true) a recording: new wave values add bars. */
    public void startRecord(boolean keep) {
        stopIndicator();
        if (!keep) {
            mValues.clear();
        }
        mState = STATE_RECORDING;
        resetIndicator();
        invalidate();
    }

    /** A wave value (0..1) of the sound being recorded; taken only while recording. */
    public void addPendingRecordValue(float value) {
        if (mState != STATE_RECORDING) {
            return;
        }
        mValues.add(Math.max(0f, Math.min(1f, value)));
        invalidate();
    }

    /** Ends the recording; the bars stay, ready to be played. */
    public void stopRecord() {
        if (mState == STATE_RECORDING) {
            mState = STATE_IDLE;
        }
        invalidate();
    }

    /** The wave of a recording made earlier, [totalTime] ms long. */
    public void setPlayList(List<Float> soundWave, long totalTime) {
        stopIndicator();
        mState = STATE_IDLE;
        mValues.clear();
        if (soundWave != null) {
            for (Float value : soundWave) {
                mValues.add(value == null ? 0f : Math.max(0f, Math.min(1f, value)));
            }
        }
        mDuration = Math.max(0, totalTime);
        resetIndicator();
        invalidate();
    }

    /** The real length (ms) of the recording, as the player reports it. */
    public void adjustDuration(long duration) {
        mDuration = Math.max(0, duration);
    }

    // ------------------------------------------------------------------ playing

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    /** Plays from the indicator (from the start when it is at the end). */
    public void startPlay() {
        if (mValues.isEmpty() || mState == STATE_RECORDING) {
            return;
        }
        stopIndicator();
        if (getIndicatorPercent() >= 1f) {
            resetIndicator();
        }
        int cells = mValues.size();
        int doneCells = Math.min(cells, Math.round(mIndicatorFramesX / getCellWidth()));
        int leftCells = cells - doneCells;
        if (leftCells <= 0) {
            return;
        }
        long cellDuration = Math.max(1, mDuration / cells);
        mState = STATE_PLAYING;
        mCellFraction = 0;
        mIndicatorAnimator = ValueAnimator.ofFloat(0f, 1f);
        mIndicatorAnimator.setInterpolator(new LinearInterpolator());
        mIndicatorAnimator.setDuration(cellDuration);
        mIndicatorAnimator.setRepeatCount(leftCells - 1);
        mIndicatorAnimator.addListener(new AudioHistogramIndicatorListener(this) {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Played to the end (stopIndicator drops this listener before it cancels, so a pause
                // never gets here): the last cell is passed.
                super.onAnimationEnd(animation);
                mCellFraction = 0;
                notifyPercent();
                pausePlay();
            }
        });
        mIndicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCellFraction = (float) animation.getAnimatedValue();
                notifyPercent();
                invalidate();
            }
        });
        mIndicatorAnimator.start();
        if (mActionListener != null) {
            mActionListener.onStartPlay();
        }
    }

    /** Stops the indicator where it is. */
    public void pausePlay() {
        boolean wasPlaying = mState == STATE_PLAYING;
        mState = STATE_IDLE;
        stopIndicator();
        invalidate();
        if (wasPlaying && mActionListener != null) {
            mActionListener.onPausePlay();
        }
    }

    /** The played part of the recording (0..1). */
    public float getIndicatorPercent() {
        float width = getContentWidth();
        if (width <= 0) {
            return 0f;
        }
        float x = mIndicatorFramesX + mCellFraction * getCellWidth();
        return Math.max(0f, Math.min(1f, x / width));
    }

    /** The played part of the recording (0..1), for the player to go on from. */
    public float getElapsedProgress() {
        return getIndicatorPercent();
    }

    /** Back to an empty histogram, not recording or playing. */
    public void reset() {
        stopIndicator();
        mState = STATE_IDLE;
        mValues.clear();
        mDuration = 0;
        resetIndicator();
        invalidate();
    }

    private void resetIndicator() {
        mIndicatorFramesX = 0;
        mCellFraction = 0;
    }

    private void stopIndicator() {
        if (mIndicatorAnimator != null) {
            ValueAnimator animator = mIndicatorAnimator;
            mIndicatorAnimator = null;
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    private void notifyPercent() {
        if (mActionListener != null) {
            mActionListener.onIndicatorPercentChange(getIndicatorPercent());
        }
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (48 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopIndicator();
        if (mState == STATE_PLAYING) {
            mState = STATE_IDLE;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        int top = getPaddingTop();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0 || mValues.isEmpty()) {
            return;
        }
        float cell = getCellWidth();
        float content = getContentWidth();
        // While recording the newest bars stay in view: the wave scrolls to the left once it is
        // wider than the view. When playing, the indicator is kept in view the same way.
        float indicatorX = mIndicatorFramesX + mCellFraction * cell;
        float offset = 0;
        if (content > width) {
            offset = mState == STATE_RECORDING ? content - width
                    : Math.max(0, Math.min(content - width, indicatorX - width / 2f));
        }
        float centerY = top + height / 2f;
        boolean showIndicator = mState != STATE_RECORDING;
        for (int i = 0, n = mValues.size(); i < n; i++) {
            float x = i * cell - offset;
            if (x + mBarWidth < 0) {
                continue;
            }
            if (x > width) {
                break;
            }
            float barHeight = Math.max(mMinBarHeight, mValues.get(i) * height);
            Paint paint = showIndicator && i * cell < indicatorX ? mPlayedPaint : mBarPaint;
            canvas.drawRect(left + x, centerY - barHeight / 2f, left + x + mBarWidth, centerY + barHeight / 2f, paint);
        }
        if (showIndicator && indicatorX > 0) {
            float x = left + indicatorX - offset;
            canvas.drawLine(x, top, x, top + height, mIndicatorPaint);
        }
    }
}
