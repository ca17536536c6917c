package com.tencent.calvaza.gift.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round play button of an audio row (a gift's or the reader's voice signature): a ring with a
 * play triangle while stopped and two pause bars while playing. {@link #play()} and
 * {@link #stop()} switch the state; {@link #setColor(int)} tints ring and mark.
 */
public class AudioPlayButton extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTriangle = new Path();
    private boolean mPlaying;

    public AudioPlayButton(Context context) {
        this(context, null);
    }

    public AudioPlayButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mMarkPaint.setStyle(Paint.Style.FILL);
        setColor(Color.BLACK);
    }

    public void play() {
        if (!mPlaying) {
            mPlaying = true;
            invalidate();
        }
    }

    public void stop() {
        if (mPlaying) {
            mPlaying = false;
            invalidate();
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setColor(int color) {
        mRingPaint.setColor(color);
        mMarkPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float radius = Math.min(w, h) / 2f - mRingPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, mRingPaint);

        float mark = radius * 0.8f;
        if (mPlaying) {
            // Two bars, each a fifth of the mark wide, a fifth apart.
            float barWidth = mark / 5f;
            float top = cy - mark / 2f;
            float bottom = cy + mark / 2f;
            canvas.drawRect(cx - barWidth * 1.5f, top, cx - barWidth * 0.5f, bottom, mMarkPaint);
            canvas.drawRect(cx + barWidth * 0.5f, top, cx + barWidth * 1.5f, bottom, mMarkPaint);
        } else {
            // A triangle pointing right, nudged right so it looks centred in the ring.
            float left = cx - mark / 3f;
            mTriangle.reset();
            mTriangle.moveTo(left, cy - mark / 2f);
            mTriangle.lineTo(left + mark * 0.85f, cy);
            mTriangle.lineTo(left, cy + mark / 2f);
            mTriangle.close();
            canvas.drawPath(mTriangle, mMarkPaint);
        }
    }
}
