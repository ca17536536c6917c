/*
 * Fills the view with parallel diagonal hatch lines. Each line runs from the top edge to a point
 * lineCrossX pixels further right on the bottom edge. Spacing, slant and stroke width are fixed at
 * construction. setLineColor is the only later change to the paint, and it asks for a redraw.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.calvaza.util.UIUtil;

public class ReaderBookMarkTitleDecorationView
extends View {
    /**
     * Horizontal distance between a line's top and bottom ends, which sets the slant.
     */
    private int lineCrossX;
    /**
     * Horizontal step between the start points of neighbouring lines.
     */
    private int lineSpacing;
    private int lineWidth;
    private Paint mPaint;

    public ReaderBookMarkTitleDecorationView(Context context) {
        this(context, null);
    }

    public ReaderBookMarkTitleDecorationView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ReaderBookMarkTitleDecorationView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.init();
    }

    private void init() {
        this.initLineDimens();
        this.initPaint();
    }

    private void initLineDimens() {
        this.lineSpacing = UIUtil.dpToPx(6);
        this.lineCrossX = UIUtil.dpToPx(17);
        this.lineWidth = this.getResources().getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.list_divider_height);
    }

    private void initPaint() {
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setStrokeWidth((float)this.getResources().getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.list_divider_height));
        this.mPaint.setColor(-16777216);
        // The alpha is applied separately after the color, taken from the alpha byte of the
        // constant.
        this.mPaint.setAlpha(Color.alpha((int)436207616));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        // Start left of the view so the diagonal lines also cover the left edge
        int x = 0 - this.lineCrossX - this.lineWidth;
        int crossX = this.lineCrossX;
        // With crossX 17 px and spacing 6 px on a 360-pixel view, x steps by 6 from -17 -
        // lineWidth up to 377. The last lines start past the right edge, so their slanted parts
        // still cover the corners.
        while (x <= width + crossX) {
            canvas.drawLine((float)x, 0.0f, (float)(this.lineCrossX + x), (float)height, this.mPaint);
            x += this.lineSpacing;
        }
    }

    /**
     * The color is first set fully opaque, and then the argument's own alpha is applied through
     * setAlpha. Together the two calls keep the caller's transparency.
     */
    public void setLineColor(int color) {
        this.mPaint.setColor(0xFF000000 | color);
        this.mPaint.setAlpha(Color.alpha((int)color));
        this.invalidate();
    }
}
