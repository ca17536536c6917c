/*
 * Draws a horizontal row of equally spaced icons that works as a progress bar: the part of the row
 * before the current value is drawn highlighted and the rest normal, with one icon split where the
 * boundary falls. The three-argument constructor selects tint mode, where one drawable is painted
 * once per slot and then colored by SRC_IN rectangles. The two-drawable constructor and
 * setDrawables select drawable mode, where separate normal and highlight images (plus optional
 * pressed images) are drawn per slot. setIconInfo must supply a positive icon count before draw
 * paints anything, and setMaxNumber, setStepSize and setCurrentNumber keep the stored value in
 * range and on a step.
 */
package com.tencent.calvaza.ui.icon;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.qmuiteam.qmui.util.QMUIDrawableHelper;

public class IconRepeatHelper {

    /**
     * Number of icon slots; together with the icon width and spacing it sets each slot's x offset
     * in draw and the total returned by getWidth.
     */
    private int mIconNumber = 0;
    private int mIconWidth = 0;
    private int mIconHeight = 0;
    private int mIconSpacing = 0;

    /**
     * Progress value, kept between 0 and mMaxNumber by the setters and rounded up to a multiple of
     * mStepSize; draw maps it proportionally onto the icon slots.
     */
    private int mCurrentNumber = 0;
    private int mMaxNumber = 100;
    private int mStepSize = 1;

    /**
     * True paints mTintDrawable and colors it with SRC_IN rectangles; false paints the separate
     * normal and highlight drawables. Only setDrawables turns it off.
     */
    private boolean mIsUseTint = true;

    private Drawable mNormalDrawable;
    private Drawable mHighlightDrawable;
    private Drawable mNormalDrawablePressed;
    private Drawable mHighlightDrawablePressed;

    private Drawable mTintDrawable;

    /**
     * Repeating shaders built from bitmaps of the matching drawables, used only to paint the one
     * icon that is partly highlighted.
     */
    private BitmapShader mNormalBitmapShader;
    private BitmapShader mHighlightBitmapShader;
    private BitmapShader mNormalBitmapShaderPressed;
    private BitmapShader mHighlightBitmapShaderPressed;

    private int mNormalColor;
    private int mHighLightColor;

    private Paint mPaint;

    public IconRepeatHelper(Drawable drawable, int normalColor, int highlightColor) {

        this.mTintDrawable = drawable;

        if (drawable != null) {
            mIconWidth = drawable.getIntrinsicWidth();
            mIconHeight = drawable.getIntrinsicHeight();
        }

        this.mNormalColor = normalColor;
        this.mHighLightColor = highlightColor;

        mPaint = new Paint();
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * mPaint is created before setDrawables because setDrawables clears its transfer mode; the two
     * colors stay unset since this mode never uses them.
     */
    public IconRepeatHelper(Drawable normalDrawable, Drawable highlightDrawable) {

        mPaint = new Paint();

        setDrawables(normalDrawable, null, highlightDrawable, null);
    }

    private void updateCurrentNumber(int n) {
        // Rounds up to the next multiple of the step: with step 5, n = 12 gives ceil(2.4) = 3, so
        // 15.
        n = (int) Math.ceil((float) n / mStepSize) * mStepSize;
        mCurrentNumber = n;
    }

    public void draw(Canvas canvas, int x, int y) {
        draw(canvas, x, y, false);
    }

    public int getCurrentNumber() {
        return mCurrentNumber;
    }

    public int getHeight() {

        return mIconHeight;
    }

    public int getMaxNumber() {
        return mMaxNumber;
    }

    public int getStepSize() {
        return mStepSize;
    }

    public int getWidth() {

        return mIconNumber * mIconWidth + (mIconNumber - 1) * mIconSpacing;
    }

    /**
     * The early equality check compares the raw argument, before clamping and rounding; the result
     * is true only when the stored value actually changes, e.g. step 5, current 15 and n = 13
     * rounds back to 15 and returns false.
     */
    public boolean setCurrentNumber(int n) {
        if (mCurrentNumber == n) {
            return false;
        }

        n = Math.max(0, n);
        n = Math.min(n, mMaxNumber);

        int last = mCurrentNumber;
        updateCurrentNumber(n);

        return (last != mCurrentNumber);
    }

    public void setDrawables(Drawable normalDrawable, Drawable normalDrawablePressed, Drawable highlightDrawable, Drawable highlightDrawablePressed) {

        mIsUseTint = false;

        mPaint.setXfermode(null);

        mNormalDrawable = normalDrawable;
        mHighlightDrawable = highlightDrawable;

        // A null normal drawable leaves the previous size and normal shader in place; draw then
        // returns early because mNormalDrawable is null.
        if (normalDrawable != null) {

            mIconWidth = mNormalDrawable.getIntrinsicWidth();
            mIconHeight = mNormalDrawable.getIntrinsicHeight();

            mNormalBitmapShader = new BitmapShader(QMUIDrawableHelper.drawableToBitmap(normalDrawable), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }

        if (normalDrawablePressed != null) {
            mNormalDrawablePressed = normalDrawablePressed;
            mNormalBitmapShaderPressed = new BitmapShader(QMUIDrawableHelper.drawableToBitmap(normalDrawablePressed), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else {
            mNormalDrawablePressed = null;
            mNormalBitmapShaderPressed = null;
        }

        if (highlightDrawable != null) {
            mHighlightBitmapShader = new BitmapShader(QMUIDrawableHelper.drawableToBitmap(highlightDrawable), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else {
            // Without a highlight image the normal drawable and shader are reused, so highlighted
            // and normal icons look the same.
            mHighlightDrawable = normalDrawable;
            mHighlightBitmapShader = mNormalBitmapShader;
        }

        if (highlightDrawablePressed != null) {
            mHighlightDrawablePressed = highlightDrawablePressed;
            mHighlightBitmapShaderPressed = new BitmapShader(QMUIDrawableHelper.drawableToBitmap(highlightDrawablePressed), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else {
            mHighlightDrawablePressed = null;
            mHighlightBitmapShaderPressed = null;
        }
    }

    public void setHighlightColor(int color) {
        mHighLightColor = color;
    }

    public void setIconInfo(int iconNumber, int iconSpacing) {

        // Negative counts become 0, which makes draw return without painting.
        int mMaxIconNumber = 0;
        iconNumber = Math.max(iconNumber, mMaxIconNumber);
        iconSpacing = Math.max(iconSpacing, 0);

        this.mIconNumber = iconNumber;
        mIconSpacing = iconSpacing;
    }

    public void setMaxNumber(int maxNumber) {

        // Rejecting zero and negatives keeps the division by mMaxNumber in draw defined.
        if (maxNumber <= 0) {
            return;
        }

        mMaxNumber = maxNumber;

        if (mCurrentNumber > mMaxNumber) {
            mCurrentNumber = mMaxNumber;
        }
    }

    public void setNormalColor(int color) {
        mNormalColor = color;
    }

    public void setStepSize(int step) {
        // Rejecting zero and negatives keeps the division in updateCurrentNumber defined; the
        // current value is then re-rounded to the new step.
        if (step <= 0) {
            return;
        }

        mStepSize = step;
        updateCurrentNumber(mCurrentNumber);
    }

    /**
     * Only replaces the image and size; drawing still uses it only while tint mode is on.
     */
    public void setTintDrawable(Drawable drawable) {

        mTintDrawable = drawable;

        if (drawable != null) {
            mIconWidth = drawable.getIntrinsicWidth();
            mIconHeight = drawable.getIntrinsicHeight();
        }
    }


    public void draw(Canvas canvas, int x, int y, boolean pressed) {
        if (mIconWidth <= 0 || mIconNumber <= 0) {
            return;
        }

        // An offscreen layer makes the SRC_IN rectangles combine only with the icons painted in
        // this call, not with what is already on the canvas; every return after this point must
        // call restore to pop the layer.
        canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        canvas.translate(x, y);

        // With 50 of 100 and 5 icons this is 2.5: slots 0 and 1 are fully highlighted, slot 2 is
        // split at half its width, slots 3 and 4 are normal.
        float highlightNumber = (float) mCurrentNumber / mMaxNumber * mIconNumber;
        int fullHighlightNumber = (int) highlightNumber;

        if (mIsUseTint) {
            if (mTintDrawable == null) {
                canvas.restore();
                return;
            }

            for (int i = 0; i < mIconNumber; ++i) {
                int offset = i * (mIconWidth + mIconSpacing);
                mTintDrawable.setBounds(offset, 0, offset + mIconWidth, mIconHeight);
                mTintDrawable.draw(canvas);
            }

            mPaint.setColor(mHighLightColor);
            // Highlight covers the full slots with their spacing plus the fraction of the next
            // icon: for 2.5 with width 20 and spacing 4 it is 2 * 24 + 0.5 * 20 = 58.
            float highlightWidth = fullHighlightNumber * (mIconWidth + mIconSpacing) + (highlightNumber - (float) fullHighlightNumber) * mIconWidth;
            canvas.drawRect(0, 0, highlightWidth, mIconHeight, mPaint);

            mPaint.setColor(mNormalColor);
            // The normal rectangle runs to the canvas's right edge; SRC_IN keeps its color only
            // where icon pixels were drawn.
            canvas.drawRect(highlightWidth, 0, canvas.getWidth(), mIconHeight, mPaint);
        } else {
            if (mNormalDrawable == null) {
                canvas.restore();
                return;
            }

            for (int i = 0; i < mIconNumber; ++i) {

                int offset = i * (mIconWidth + mIconSpacing);

                Drawable drawable;

                if (i < fullHighlightNumber) {
                    // Pressed images are used only when set; otherwise the unpressed one is drawn.
                    drawable = pressed && this.mHighlightDrawablePressed != null ? this.mHighlightDrawablePressed : this.mHighlightDrawable;
                    drawable.setBounds(offset, 0, offset + mIconWidth, mIconHeight);
                    drawable.draw(canvas);
                } else if (i == fullHighlightNumber && highlightNumber > fullHighlightNumber) {

                    BitmapShader normalShader = pressed && this.mNormalBitmapShaderPressed != null ? this.mNormalBitmapShaderPressed : this.mNormalBitmapShader;
                    BitmapShader highlightShader = pressed && this.mHighlightBitmapShaderPressed != null ? this.mHighlightBitmapShaderPressed: this.mHighlightBitmapShader;

                    int saveCount = canvas.save();
                    // Translating to the slot makes the repeating shader's bitmap start at the
                    // icon's left edge, so the two halves line up with a whole icon.
                    canvas.translate(offset, 0);

                    float highlightWidth = (float) mIconWidth * (highlightNumber - (float) fullHighlightNumber);

                    mPaint.setShader(highlightShader);
                    canvas.drawRect(0, 0, highlightWidth, mIconHeight, mPaint);

                    mPaint.setShader(normalShader);
                    canvas.drawRect(highlightWidth, 0, mIconWidth, mIconHeight, mPaint);

                    canvas.restoreToCount(saveCount);
                } else {
                    drawable = pressed && this.mNormalDrawablePressed != null ? this.mNormalDrawablePressed : this.mNormalDrawable;
                    drawable.setBounds(offset, 0, offset + mIconWidth, mIconHeight);
                    drawable.draw(canvas);
                }
            }
        }

        canvas.restore();
    }
}
