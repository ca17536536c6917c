// Stand-in for QMUI's QMUITopSpan (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/** Draws its text at its own size (px) aligned to the top of the line, moved down by dy. */
public class QMUITopSpan extends ReplacementSpan {
    private final int mTextSize;
    private final int mDy;
    private Paint mPaint;

    public QMUITopSpan(int textSize, int dy) { mTextSize = textSize; mDy = dy; }

    private Paint paint(Paint base) {
        if (mPaint == null) mPaint = new Paint(base);
        mPaint.set(base);
        mPaint.setTextSize(mTextSize);
        return mPaint;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int) Math.ceil(paint(paint).measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint p = paint(paint);
        canvas.drawText(text, start, end, x, top - p.getFontMetricsInt().ascent + mDy, p);
    }
}
