/*
 * Draws a horizontal line at a fixed y between the x positions of two thumbs. The paint's color
 * and stroke width are set once at construction, with round caps and anti-aliasing. A flag lets
 * callers stop drawing without discarding the object.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.calvaza.ui.base.Thumb;

public class ConnectingLine {

    private final Paint mPaint;

    private final float mY;

    private final float mConnectingLineWeight;

    private boolean mIsEnable = true;

    ConnectingLine(final Context ctx, final float y, final float connectingLineWeight,
                   final int connectingLineColor) {
        mConnectingLineWeight = connectingLineWeight;
        mPaint = new Paint();
        mPaint.setColor(connectingLineColor);
        mPaint.setStrokeWidth(mConnectingLineWeight);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mY = y;
    }

    void draw(Canvas canvas, Thumb thumb1, Thumb thumb2) {
        if (mIsEnable) {
            // Thumb order is not checked, so the line spans the same segment whichever thumb is
            // further left.
            canvas.drawLine(thumb1.getX(), mY, thumb2.getX(), mY, mPaint);
        }
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    public void setEnable(boolean enable) {
        this.mIsEnable = enable;
    }

}
