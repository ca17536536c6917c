/*
 * Text view that, while enabled (the default), draws a horizontal line across its full width at
 * half its height, on top of the text the superclass draws.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.tencent.calvaza.util.UIUtil;

public class LineThroughTextView extends WRTextView {
    private Paint mPaint;
    private boolean mEnabled;

    public LineThroughTextView(Context context) {
        super(context);
        this.mEnabled = true;
        this.init();
    }

    public LineThroughTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mEnabled = true;
        this.init();
    }

    public LineThroughTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mEnabled = true;
        this.init();
    }

    private void init() {
        this.mPaint = new Paint();
        // Stroke width comes from UIUtil.dpToPx(1); the color is set at draw time instead.
        this.mPaint.setStrokeWidth((float) UIUtil.dpToPx(1));
    }

    public void setLineThroughEnabled(boolean enable) {
        this.mEnabled = enable;
        this.invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.mEnabled) {
            // The color is copied from the text paint on every draw so the line follows the
            // current text color; height 45 puts the line at y 22 by integer division.
            this.mPaint.setColor(this.getPaint().getColor());
            canvas.drawLine(0.0F, (float)(this.getHeight() / 2), (float)this.getWidth(), (float)(this.getHeight() / 2), this.mPaint);
        }

    }
}
