/*
 * Draws a filled strip at the right edge of the view, sheared sideways so that it slants down and
 * to the left. The color and strip width come from styled attributes, and the paint is built once
 * in the constructor.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.a;

public class VerticalSkewLine
extends View {
    private int mBgColor;
    private Paint mPaint;
    private int mSkewWidth;

    public VerticalSkewLine(Context context) {
        this(context, null);
    }

    public VerticalSkewLine(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        if (attributeSet != null) {
            TypedArray array = context.obtainStyledAttributes(attributeSet, com.tencent.calvaza.eink.R.styleable.VerticalSkewLine);
            this.mBgColor = array.getColor(0, a.a(context, R.color.config_color_blue));
            // getWidth() is still 0 during construction, so a missing attribute gives a strip
            // width of 0. Without any attribute set, both the color and the width stay 0.
            this.mSkewWidth = array.getLayoutDimension(1, this.getWidth());
            array.recycle();
        }
        this.mPaint = new Paint();
        this.mPaint.setColor(this.mBgColor);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        // The skew moves x by -(width - strip) * y / height. With width 100, strip 20 and height
        // 50 the factor is -80 / 50 = -1.6. The strip then spans x 80 to 100 at the top and x 0 to
        // 20 at the bottom.
        canvas.skew(-(float)(this.getWidth() - this.mSkewWidth) / (float)this.getHeight(), 0.0f);
        canvas.drawRect((float)(this.getWidth() - this.mSkewWidth), 0.0f, (float)this.getWidth(), (float)this.getHeight(), this.mPaint);
        canvas.restore();
    }
}
