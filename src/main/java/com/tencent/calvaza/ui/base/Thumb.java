package com.tencent.calvaza.ui.base;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * A range bar's thumb: an image centred on (x, y) on the bar, drawn with its pressed image while
 * the finger holds it. The bar and the line between two thumbs read its x; a touch within the
 * target radius of the centre grabs it.
 */
public class Thumb {
    private final float mY;
    private float mX;
    private boolean mIsPressed = false;
    @Nullable
    private Drawable mNormalImage;
    @Nullable
    private Drawable mPressedImage;
    private final float mTargetRadius;

    public Thumb(float x, float y, @Nullable Drawable normalImage, @Nullable Drawable pressedImage, float targetRadius) {
        mX = x;
        mY = y;
        mNormalImage = normalImage;
        mPressedImage = pressedImage;
        mTargetRadius = targetRadius;
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public boolean isPressed() {
        return mIsPressed;
    }

    public void press() {
        mIsPressed = true;
    }

    public void release() {
        mIsPressed = false;
    }

    public void setImages(@Nullable Drawable normalImage, @Nullable Drawable pressedImage) {
        mNormalImage = normalImage;
        mPressedImage = pressedImage;
    }

    /** Whether a touch at (x, y) is close enough to grab the thumb. */
    public boolean isInTargetZone(float x, float y) {
        return Math.abs(x - mX) <= mTargetRadius && Math.abs(y - mY) <= mTargetRadius;
    }

    public void draw(Canvas canvas) {
        Drawable image = mIsPressed && mPressedImage != null ? mPressedImage : mNormalImage;
        if (image == null) {
            return;
        }
        int halfWidth = image.getIntrinsicWidth() / 2;
        int halfHeight = image.getIntrinsicHeight() / 2;
        image.setBounds((int) mX - halfWidth, (int) mY - halfHeight, (int) mX + halfWidth, (int) mY + halfHeight);
        image.draw(canvas);
    }
}
