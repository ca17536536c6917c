/*
 * Circular image view that can paint a filled circle in a mask color over the image after the
 * superclass draws it; masking is off by default.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class MaskableCircularImageView extends CircularImageView {
    private int mMaskColor = -1090519040;
    private Paint mMaskPaint;
    private boolean mMaskEnabled;

    public MaskableCircularImageView(Context context) {
        super(context);
        this.mMaskEnabled = false;
    }

    public MaskableCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mMaskEnabled = false;
    }

    public MaskableCircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mMaskEnabled = false;
    }

    public void setMaskColor(int maskColor) {
        this.mMaskColor = maskColor;
    }

    /**
     * No redraw is requested here; the change shows at the next draw.
     */
    public void setMaskEnabled(boolean maskEnabled) {
        this.mMaskEnabled = maskEnabled;
    }

    /**
     * Built on first use, and the mask color is read only then, so it takes the color set before
     * the first masked draw.
     */
    private Paint getMaskPaint() {
        if(this.mMaskPaint == null) {
            this.mMaskPaint = new Paint();
            this.mMaskPaint.setAntiAlias(true);
            this.mMaskPaint.setColor(this.mMaskColor);
            this.mMaskPaint.setStyle(Paint.Style.FILL);
        }

        return this.mMaskPaint;
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.mMaskEnabled) {
            // Center and radius both come from the width: width 100 gives a circle of radius 50 at
            // (50, 50).
            float r = (float)(this.getWidth() / 2);
            canvas.drawCircle(r, r, r, this.getMaskPaint());
        }

    }
}
