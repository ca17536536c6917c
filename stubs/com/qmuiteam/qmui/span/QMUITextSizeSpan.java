// Stand-in for QMUI's QMUITextSizeSpan (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

/** Draws its text at its own size (px), moved down by a vertical offset, optionally in a typeface. */
public class QMUITextSizeSpan extends ReplacementSpan {
    private final int mTextSize;
    private final int mVerticalOffset;
    private final Typeface mTypeface;
    private Paint mPaint;

    public QMUITextSizeSpan(int textSize, int verticalOffset) { this(textSize, verticalOffset, null); }

    public QMUITextSizeSpan(int textSize, int verticalOffset, Typeface typeface) {
        mTextSize = textSize;
        mVerticalOffset = verticalOffset;
        mTypeface = typeface;
    }

    private Paint paint(Paint base) {
        if (mPaint == null) mPaint = new Paint(base);
        mPaint.set(base);
        mPaint.setTextSize(mTextSize);
        if (mTypeface != null) mPaint.setTypeface(mTypeface);
        return mPaint;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int) Math.ceil(paint(paint).measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text, start, end, x, y + mVerticalOffset, paint(paint));
    }
}
