/*
 * Paints a two-color gradient band along the bottom of the view, sheared so that it rises from
 * left to right. Height, colors and slope come from styled attributes when they are given, and
 * otherwise from the field defaults. init builds the drawable once, and the color fields are read
 * only there. onMeasure makes the view tall enough for the sheared band, and draw applies the same
 * shear on every frame.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.qmuiteam.qmui.util.e_2;
import android.graphics.drawable.GradientDrawable;
import com.tencent.moai.diamond.annotation.Nullable;
import com.tencent.calvaza.util.UIUtil;

public class RankCardRotateBox
extends View {
    private GradientDrawable mDrawable;
    /**
     * Slope of the band as a tangent. Both the canvas skew and the measured height use it.
     */
    private float mRotateAngleTanValue = 0.1764706F;
    protected int mRotateBoxBgEndColor = -11159809;
    protected int mRotateBoxBgStartColor = -14639105;
    /**
     * Band height in pixels. A layout attribute replaces this default.
     */
    protected int mRotateBoxHeight = e_2.a(this.getContext(), 50);

    public RankCardRotateBox(Context context) {
        this(context, null);
    }

    public RankCardRotateBox(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        // Each attribute is read by index from the RankCardRotateBox styleable and falls back to
        // the current field value. The array is recycled once all four are read.
        if (attributeSet != null) {
            TypedArray array = context.obtainStyledAttributes(attributeSet, com.tencent.calvaza.eink.R.styleable.RankCardRotateBox);
            this.mRotateBoxHeight = array.getLayoutDimension(2, this.mRotateBoxHeight);
            this.mRotateBoxBgStartColor = array.getColor(1, this.mRotateBoxBgStartColor);
            this.mRotateBoxBgEndColor = array.getColor(0, this.mRotateBoxBgEndColor);
            this.mRotateAngleTanValue = array.getFloat(3, this.mRotateAngleTanValue);
            array.recycle();
        }
        this.init(context);
    }

    private void init(Context context) {
        this.mDrawable = UIUtil.DrawableTools.getCommonGradientButtonBackgroundDrawable();
        this.mDrawable.setColors(new int[]{this.mRotateBoxBgStartColor, this.mRotateBoxBgEndColor});
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        // Skewing y by -tan moves each point up by x * tan, so the right end of the band sits
        // width * tan above the left end.
        canvas.skew(0.0f, -this.mRotateAngleTanValue);
        // Before the skew, the bounds cover the bottom mRotateBoxHeight pixels across the full
        // width.
        this.mDrawable.setBounds(0, this.getHeight() - this.mRotateBoxHeight, this.getWidth(), this.getHeight());
        this.mDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored. A width of 340 with slope 0.1764706 and a 50-pixel band
        // measures 340 * 0.1764706 + 50 ≈ 110 pixels tall.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Height leaves room for the box after it is skewed upwards across the full width
        this.setMeasuredDimension(width, (int)((float)width * this.mRotateAngleTanValue + (float)this.mRotateBoxHeight));
    }
}
