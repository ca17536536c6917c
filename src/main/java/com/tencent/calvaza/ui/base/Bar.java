/*
 * Draws a horizontal track with evenly spaced ticks and maps positions on it to tick indexes, for
 * a slider-style control. The constructor turns a tick count into a gap count, mNumSegments, and a
 * pixel gap, mTickDistance; draw, getNearestTickIndex and the special-tick methods all place tick
 * x at mLeftX + index * mTickDistance. drawSpecialTick records the last highlighted index and x.
 * isIndexNearSpecialTick and getSpecialTickX read those values back, so they reflect the most
 * recent drawSpecialTick call.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Bar {
    /**
     * TICKS_LINE draws short vertical strokes and TICKS_CIRCLE draws dots of diameter mTickHeight.
     * TICKS_GONE hides the regular ticks, but drawSpecialTick still draws a dot.
     */
    public static final int TICKS_CIRCLE = 1;
    public static final int TICKS_GONE = 2;
    public static final int TICKS_LINE = 0;

    private int mTicksMode = TICKS_CIRCLE;
    private final Paint mPaint;
    private final Paint mSpacialTickPaint;
    private final float mLeftX;
    private final float mRightX;
    private final float mTickLineWidth;
    private final float mY;
    private final float mTickStartY;
    private final float mTickEndY;
    private final float mTickHeight;

    /**
     * Number of gaps between ticks, one less than the tick count: 5 ticks on a 400px bar give 4
     * gaps with mTickDistance 100.
     */
    private int mNumSegments;

    private float mSpecialTickX; //if >= 0, has drawn special tick, the value is the x of the tick.

    //index of the last drawn special tick, -1 if none
    private int mSpecialTickIndex;
    //distance of each tick
    private float mTickDistance;

    public Bar(Context context, float leftX, float y, float width, int numSegments, float tickHeight, float barHeight, int color) {
        mLeftX = leftX;
        mRightX = leftX + width;
        mY = y;
        mNumSegments = numSegments - 1;
        mTickDistance = width / mNumSegments;
        mTickHeight = tickHeight;
        final float halfTickHeight = tickHeight / 2f;
        mTickStartY = y - halfTickHeight;
        mTickEndY = y + halfTickHeight;
        float dp = context.getResources().getDisplayMetrics().density;
        // One dp rounded to whole pixels: density 2.75 gives 3.25, which truncates to 3.
        mTickLineWidth = (int) (1 * dp + 0.5f);

        mPaint = new Paint();
        mPaint.setColor(color);
        // The bar's thickness is this paint's stroke width, and the round cap extends each end of
        // the bar by half of it.
        mPaint.setStrokeWidth(barHeight);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mSpacialTickPaint = new Paint();
        mSpacialTickPaint.setAntiAlias(true);

        //reset states
        mSpecialTickX = -1f;
        mSpecialTickIndex = -1;
    }

    /**
     * Regular ticks reuse the bar paint, so line mode swaps in the thin tick width and restores
     * the bar width afterwards; without the restore, the next bar line would be drawn thin.
     */
    private void drawTick(Canvas canvas, float x, Paint paint) {
        if (mTicksMode == TICKS_LINE) {
            float origWidth = paint.getStrokeWidth();
            paint.setStrokeWidth(mTickLineWidth);
            canvas.drawLine(x, mTickStartY, x, mTickEndY, paint);
            paint.setStrokeWidth(origWidth); //reset width
        } else {
            canvas.drawCircle(x, mY, mTickHeight / 2, paint);
        }
    }

    private void drawTicks(Canvas canvas) {
        if (mTicksMode == TICKS_GONE) {
            return;
        }
        //draw ticks from the left start point
        for (int i = 0; i < mNumSegments; i++) {
            float x = mLeftX + i * mTickDistance;
            drawTick(canvas, x, mPaint);
        }
        //draw right end point
        drawTick(canvas, mRightX, mPaint);
    }

    public void draw(Canvas canvas) {
        // The bar is drawn before the ticks so the ticks paint over it.
        canvas.drawLine(mLeftX, mY, mRightX, mY, mPaint);
        drawTicks(canvas);
    }

    //only different between drawSpecialTick() is use default tick height or specified height
    public void drawSpecialTick(Canvas canvas, int tickIndex, int tickColor) {
        drawSpecialTick(canvas, tickIndex, tickColor, mTickHeight);
    }

    public float getLeftX() {
        return mLeftX;
    }

    public float getNearestTickCoordinate(Thumb thumb) {
        return mLeftX + getNearestTickIndex(thumb) * mTickDistance;
    }

    public int getNearestTickIndex(Thumb thumb) {
        // Adding half a gap before truncating rounds to the nearest tick: with mLeftX 0 and gap
        // 100, x 149 gives 1.99, which is index 1, and x 150 gives index 2.
        return (int) ((thumb.getX() - mLeftX + mTickDistance / 2) / mTickDistance);
    }

    public float getRightX() {
        return mRightX;
    }

    public float getSpecialTickX() {
        return mSpecialTickX;
    }

    public boolean isIndexNearSpecialTick(int index, float positionY) {
        if (mSpecialTickIndex < 0) {
            return false;
        }
        // Compares the pixel distance between the two ticks with half the tick height plus
        // positionY: special index 3, index 4, gap 100, height 20 and positionY 0 give 100 < 10,
        // which is false.
        return Math.abs(mSpecialTickIndex - index) * mTickDistance < mTickHeight / 2 + positionY;
    }

    public void setTickCount(int tickCount) {
        // As in the constructor, the argument counts ticks and the gaps are one fewer; the bar's
        // width stays the same.
        mNumSegments = tickCount - 1;
        mTickDistance = (mRightX - mLeftX) / mNumSegments;
    }

    public void setTicksMode(int ticksMode) {
        mTicksMode = ticksMode;
    }

    public void drawSpecialTick(Canvas canvas, int tickIndex, int tickColor, float tickHeight) {
        // The index is stored even when it is out of range, while mSpecialTickX changes only when
        // a tick is actually drawn.
        mSpecialTickIndex = tickIndex;

        mSpacialTickPaint.setColor(tickColor);
        // A negative height means the bar's own tick height is used.
        if (tickHeight < 0) {
            tickHeight = mTickHeight;
        }
        if (tickIndex < mNumSegments && tickIndex >= 0) {
            mSpecialTickX = mLeftX + tickIndex * mTickDistance;
            drawTick(canvas, mSpecialTickX, mSpacialTickPaint, tickHeight);
        } else if (tickIndex == mNumSegments) {
            mSpecialTickX = mRightX;
            drawTick(canvas, mSpecialTickX, mSpacialTickPaint, tickHeight);
        }
    }

    /**
     * Line mode draws with whatever stroke width the given paint holds; every mode other than
     * line, TICKS_GONE included, draws a dot.
     */
    private void drawTick(Canvas canvas, float x, Paint paint, float tickHeight) {
        final float halfHeight = tickHeight / 2;
        if (mTicksMode == TICKS_LINE) {
            canvas.drawLine(x, mY - halfHeight, x, mY + halfHeight, paint);
        } else {
            canvas.drawCircle(x, mY, halfHeight, paint);
        }
    }
}
