/*
 * Draws a 1dp line across a text view, in the current text color, through the vertical middle of
 * the whole view; setLineThroughEnabled turns the line on or off and redraws.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.tencent.calvaza.util.UIUtil;

public class LineThroughTextView extends WRTextView {
    private Paint mPaint;
    private boolean mEnabled = true;

    public LineThroughTextView(Context context) {
        super(context);
        init();
    }

    public LineThroughTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineThroughTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStrokeWidth(UIUtil.dpToPx(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line is drawn after the text so it lies over it, and the color is copied on every
        // frame so it follows any change of text color.
        if (mEnabled) {
            mPaint.setColor(getPaint().getColor());
            canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, mPaint);
        }
    }

    public void setLineThroughEnabled(boolean enabled) {
        mEnabled = enabled;
        invalidate();
    }
}
