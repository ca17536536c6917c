/*
 * Draws text one character at a time, giving each glyph its own left-to-right gradient and
 * starting each next glyph mOffsetWidth pixels short of the previous advance, so glyphs overlap.
 * onMeasure applies the same spacing rule to set the width, so the two loops must stay in step.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.calvaza.util.UIUtil;

/**
 * 用于需要文本渐变的场景
 */
public class ProfileShareGradientTextView extends TextView {
    private Paint mPaint;
    private int mViewWidth;
    private int mGradientEndColor;
    private int mGradientStartColor;
    private int mOffsetWidth;

    public ProfileShareGradientTextView(Context context) {
        this(context, null);
    }

    public ProfileShareGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index: 0 is the end color, 1 the start color and 2 the offset,
        // with blue and 5dp as defaults.
        final TypedArray array = context.obtainStyledAttributes(attrs, com.tencent.calvaza.eink.R.styleable.ProfileShareGradientTextView);
        try {
            mGradientStartColor = array.getColor(1, ContextCompat.getColor(getContext(),R.color.config_color_blue));
            mGradientEndColor = array.getColor(0, ContextCompat.getColor(getContext(),R.color.config_color_blue));
            mOffsetWidth = array.getDimensionPixelSize(2, UIUtil.dpToPx(5));
        } finally {
            array.recycle();
        }

        mViewWidth = 0;
        mPaint = getPaint();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // super.onDraw is not called, so only these glyphs appear, starting at x 0 with no padding
        // and sitting on the view's baseline.
        float drawTo = 0;
        final CharSequence text = getText();
        if (text == null) {
            return;
        }

        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            final float length = mPaint.measureText(new char[]{c}, 0, 1);
            // The gradient spans only this glyph's advance; CLAMP holds the end colors past its
            // edges.
            mPaint.setShader(new LinearGradient(drawTo, 0, drawTo+length, 0, mGradientStartColor, mGradientEndColor, Shader.TileMode.CLAMP));
            canvas.drawText(new char[]{c}, 0, 1, drawTo, getBaseline(),  mPaint);
            // With two 20px glyphs and a 5px offset, the second glyph starts at x 15.
            drawTo += length - mOffsetWidth;

        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final CharSequence text = getText();
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            final float length = mPaint.measureText(new char[]{c}, 0, 1);
            mViewWidth += length - mOffsetWidth;
        }
        // Adds one offset back for the last glyph: two 20px glyphs with offset 5 give 15 + 15 + 5
        // = 35px. Each += step truncates its float to int first.
        setMeasuredDimension(mViewWidth + mOffsetWidth, getMeasuredHeight());
        // mViewWidth is a field, so it is cleared here; otherwise the next measure pass would add
        // to the old total.
        mViewWidth = 0;
    }

    public void setColor(final int textColor, final int startColor, final int endColor) {
        mGradientEndColor = endColor;
        mGradientStartColor = startColor;
        setTextColor(textColor);
        invalidate();
    }
}
