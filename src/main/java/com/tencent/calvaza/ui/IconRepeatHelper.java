/*
 * Draws a horizontal row of equal icons, filled from the left in proportion to mCurrentNumber over
 * mMaxNumber, with a partly filled icon at the boundary. In tint mode one drawable is drawn for
 * every icon, then coloured rectangles with SRC_IN blending paint the highlight colour left of the
 * fill line and the normal colour right of it. In drawable mode whole highlight or normal
 * drawables are drawn, and the boundary icon is split with two repeating bitmap shaders. Callers
 * set count and spacing with setIconInfo and the value with setCurrentNumber, which clamps it and
 * rounds it up to the step. Then they call draw with an origin.
 */
package com.tencent.calvaza.ui;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.qmuiteam.qmui.d.g;

public class IconRepeatHelper {

    private Drawable mNormalDrawable;
    private Drawable mHighlightDrawable;
    private Drawable mTintDrawable;
    private Drawable mNormalDrawablePressed;
    private Drawable mHighlightDrawablePressed;

    private BitmapShader mNormalBitmapShader;
    private BitmapShader mHighlightBitmapShader;
    private BitmapShader mNormalBitmapShaderPressed;
    private BitmapShader mHighlightBitmapShaderPressed;

    /**
     * True for tint mode; setDrawables clears it, and only the tint constructor sets it.
     */
    private boolean mIsUseTint;

    /**
     * Clamped to zero or more by setIconInfo.
     */
    private int mIconNumber = 0;
    /**
     * Icon size in pixels, taken from the intrinsic size of the tint drawable or the normal
     * drawable.
     */
    private int mIconWidth = 0, mIconHeight = 0;
    private int mIconSpacing = 0;

    private int mNormalColor;
    private int mHighLightColor;

    /**
     * Written through updateCurrentNumber, which rounds up to a multiple of mStepSize;
     * setMaxNumber may lower it to mMaxNumber directly.
     */
    private int mCurrentNumber = 0;
    private int mMaxNumber = 100;
    private int mStepSize = 1;
    private Paint mPaint;

    public IconRepeatHelper(Drawable tintDrawable, int normalColor, int highLightColor) {
        mIsUseTint = true;
        mTintDrawable = tintDrawable;
        if (mTintDrawable != null) {
            mIconWidth = mTintDrawable.getIntrinsicWidth();
            mIconHeight = mTintDrawable.getIntrinsicHeight();
        }
        mNormalColor = normalColor;
        mHighLightColor = highLightColor;

        mPaint = new Paint();
        // SRC_IN keeps later rectangles only where the layer already holds icon pixels, so the
        // rectangles colour the icon shapes rather than drawing a solid bar.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        mPaint.setXfermode(xfermode);
    }

    public IconRepeatHelper(Drawable normalDrawable, Drawable highlightDrawable) {
        mIsUseTint = false;
        mPaint = new Paint();
        setDrawables(normalDrawable, null, highlightDrawable, null);
    }

    public int getWidth() {
        // E.g. 5 icons 20 wide with spacing 4 give 5*20 + 4*4 = 116.
        return mIconWidth * mIconNumber + (mIconNumber - 1) * mIconSpacing;
    }

    public int getHeight() {
        return mIconHeight;
    }

    public void setIconInfo(int iconNumber, int iconSpacing) {
        mIconNumber = Math.max(iconNumber, 0);
        mIconSpacing = Math.max(iconSpacing, 0);
    }

    public boolean setCurrentNumber(int currentNumber) {
        int prevNumber = mCurrentNumber;
        // The raw argument is compared before clamping and rounding, so the final return reports
        // whether the stored number actually changed.
        if (mCurrentNumber == currentNumber) {
            return false;
        }
        currentNumber = Math.max(0, currentNumber);
        currentNumber = Math.min(currentNumber, mMaxNumber);
        // E.g. with max 100 and step 10, input 23 stays 23 after clamping and is then rounded up
        // to 30.
        updateCurrentNumber(currentNumber);
        return prevNumber != mCurrentNumber;
    }

    public int getCurrentNumber() {
        return mCurrentNumber;
    }

    public void setMaxNumber(int maxNumber) {
        if (maxNumber <= 0) {
            return;
        }
        mMaxNumber = maxNumber;
        // Lowering the maximum pulls the current number down with it, without rounding to the
        // step.
        if (mCurrentNumber > mMaxNumber) {
            mCurrentNumber = mMaxNumber;
        }
    }

    public int getMaxNumber() {
        return mMaxNumber;
    }

    public void setStepSize(int stepSize) {
        if (stepSize <= 0) {
            return;
        }
        mStepSize = stepSize;
        // Re-rounds the current number to the new step; e.g. 23 with step 5 becomes 25.
        updateCurrentNumber(mCurrentNumber);
    }

    public int getStepSize() {
        return mStepSize;
    }

    private void updateCurrentNumber(int currentNumber) {
        // Ceiling of the quotient times the step: 7 with step 5 gives ceil(1.4) = 2, so 10; exact
        // multiples stay unchanged.
        mCurrentNumber = (int) Math.ceil((currentNumber + 0.0f) / mStepSize) * mStepSize;
    }

    public void setTintDrawable(Drawable tintDrawable) {
        mTintDrawable = tintDrawable;
        if (mTintDrawable != null) {
            mIconWidth = mTintDrawable.getIntrinsicWidth();
            mIconHeight = mTintDrawable.getIntrinsicHeight();
        }
    }

    public int getIconSpacing() {
        return mIconSpacing;
    }

    public Drawable getTintDrawable() {
        return mTintDrawable;
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public int getHighlightColor() {
        return mHighLightColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    public void setHighlightColor(int highLightColor) {
        mHighLightColor = highLightColor;
    }

    public void setDrawables(Drawable normalDrawable, Drawable normalDrawablePressed, Drawable highlightDrawable, Drawable highlightDrawablePressed) {
        // Switches to drawable mode and drops SRC_IN so that shaders and drawables paint normally.
        mIsUseTint = false;
        mPaint.setXfermode(null);
        mNormalDrawable = normalDrawable;
        mHighlightDrawable = highlightDrawable;
        // A null normal drawable leaves the earlier size and normal shader in place, but draw then
        // draws nothing because mNormalDrawable is null.
        if (normalDrawable != null) {
            mIconWidth = mNormalDrawable.getIntrinsicWidth();
            mIconHeight = mNormalDrawable.getIntrinsicHeight();
            mNormalBitmapShader = new BitmapShader(g.C(normalDrawable), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        if (normalDrawablePressed != null) {
            mNormalDrawablePressed = normalDrawablePressed;
            mNormalBitmapShaderPressed = new BitmapShader(g.C(normalDrawablePressed), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else {
            mNormalDrawablePressed = null;
            mNormalBitmapShaderPressed = null;
        }
        if (highlightDrawable != null) {
            mHighlightBitmapShader = new BitmapShader(g.C(highlightDrawable), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else {
            // Without a highlight drawable, highlighted icons look the same as normal ones.
            mHighlightDrawable = normalDrawable;
            mHighlightBitmapShader = mNormalBitmapShader;
        }
        if (highlightDrawablePressed != null) {
            mHighlightDrawablePressed = highlightDrawablePressed;
            mHighlightBitmapShaderPressed = new BitmapShader(g.C(highlightDrawablePressed), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else {
            mHighlightDrawablePressed = null;
            mHighlightBitmapShaderPressed = null;
        }
    }

    public void draw(Canvas canvas, int startX, int startY) {
        draw(canvas, startX, startY, false);
    }

    public void draw(Canvas canvas, int startX, int startY, boolean pressed) {
        // Nothing is drawn without a positive icon width and count.
        if (mIconWidth <= 0 || mIconNumber <= 0) {
            return;
        }
        // An offscreen layer isolates the icons, so SRC_IN blends only with what is drawn here;
        // the final restore composites the layer back and undoes the translate.
        canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.translate(startX, startY);
        // Filled icons as a fraction: current 30, max 100 and 5 icons give 1.5, so highNumberUnit
        // is 1 full icon, plus half of the next.
        float numberUnit = (float) mCurrentNumber / (float) mMaxNumber * (float) mIconNumber;
        int highNumberUnit = (int) numberUnit;
        if (mIsUseTint) {
            if (mTintDrawable == null) {
                return;
            }
            for (int i = 0; i < mIconNumber; i++) {
                int left = i * (mIconWidth + mIconSpacing);
                mTintDrawable.setBounds(left, 0, left + mIconWidth, mIconHeight);
                mTintDrawable.draw(canvas);
            }
            mPaint.setColor(mHighLightColor);
            // Pixel x of the fill line: the full icons with their spacing, plus the fraction of
            // the next icon; with width 20 and spacing 4, 1.5 gives 24 + 10 = 34.
            float borderLine = highNumberUnit * (mIconWidth + mIconSpacing) + (numberUnit - highNumberUnit) * mIconWidth;
            canvas.drawRect(0, 0, borderLine, mIconHeight, mPaint);
            mPaint.setColor(mNormalColor);
            // The normal colour runs to the canvas edge, but SRC_IN leaves only icon pixels
            // coloured.
            canvas.drawRect(borderLine, 0, canvas.getWidth(), mIconHeight, mPaint);
        } else {
            if (mNormalDrawable == null) {
                return;
            }
            for (int i = 0; i < mIconNumber; i++) {
                int startXOfIcon = ((mIconWidth + mIconSpacing) * i);
                // Icons left of the boundary are drawn whole as highlight, using the pressed
                // variant when pressed and one is set.
                if (i < highNumberUnit) {
                    Drawable drawable = (pressed && mHighlightDrawablePressed != null) ? mHighlightDrawablePressed : mHighlightDrawable;
                    drawable.setBounds(startXOfIcon, 0, startXOfIcon + mIconWidth, mIconHeight);
                    drawable.draw(canvas);
                } else if ((i == highNumberUnit) && (numberUnit > highNumberUnit)) {
                    BitmapShader normalShader = (pressed && mNormalBitmapShaderPressed != null) ? mNormalBitmapShaderPressed : mNormalBitmapShader;
                    BitmapShader highLightShader = (pressed && mHighlightBitmapShaderPressed != null) ? mHighlightBitmapShaderPressed : mHighlightBitmapShader;
                    int save = canvas.save();
                    // Translating to the icon's left edge lines up the shader's bitmap origin with
                    // the icon, since the shader tiles from the canvas origin.
                    canvas.translate(startXOfIcon, 0);
                    // Highlight width inside the icon: a fraction of 0.5 on a 20 px icon gives 10
                    // px, and the rest uses the normal shader.
                    float sliceIconWidth = (numberUnit - highNumberUnit) * mIconWidth;
                    mPaint.setShader(highLightShader);
                    canvas.drawRect(0, 0, sliceIconWidth, mIconHeight, mPaint);
                    mPaint.setShader(normalShader);
                    canvas.drawRect(sliceIconWidth, 0, mIconWidth, mIconHeight, mPaint);
                    canvas.restoreToCount(save);
                } else {
                    Drawable drawable = (pressed && mNormalDrawablePressed != null) ? mNormalDrawablePressed : mNormalDrawable;
                    drawable.setBounds(startXOfIcon, 0, startXOfIcon + mIconWidth, mIconHeight);
                    drawable.draw(canvas);
                }
            }
        }
        canvas.restore();
    }
}
