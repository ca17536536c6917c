/*
 * Animation that moves and scales a view between a start rectangle and the view's own full size,
 * by setting the transform fields of ViewPropertyAnimation on each frame.
 */
package com.tencent.calvaza.ui.anim;

import android.graphics.Rect;
import android.view.animation.Transformation;

public class BookContentOpenAnimation extends ViewPropertyAnimation {
    public static final long EXIT_DURATION = 400;
    public static final long ENTER_DURATION = 800;
    private float mStartScaleX;
    private float mStartScaleY;
    private int mTranslateStartX;
    private int mTranslateStartY;
    private boolean mIsOpen;
    private Rect mStartRect = new Rect();

    public BookContentOpenAnimation(Rect startRect, long duration, boolean isOpen) {
        mStartRect.set(startRect);
        setDuration(duration);
        mIsOpen = isOpen;
        // When closing, the start rectangle is moved so its top-left is the first book item
        // position, and the last frame is kept.
        if (!isOpen) {
            int t = BookCoverOpenAnimation.FIRST_BOOK_ITEM_LEFT;
            mStartRect.offset(t - mStartRect.left, BookCoverOpenAnimation.FIRST_BOOK_ITEM_TOP - mStartRect.top);
            setFillAfter(true);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // f runs from 1 to 0 when opening and from 0 to 1 when closing. At f = 1 the view has the
        // rectangle's offset and scale; at f = 0 it has no offset and scale 1. Example: a start
        // scale of 0.2 at time 0.25 while opening gives f = 0.75 and scale 0.2*0.75+0.25 = 0.4.
        float f = mIsOpen ? 1 - interpolatedTime : interpolatedTime;
        mTranslationX = mTranslateStartX * f;
        mTranslationY = mTranslateStartY * f;

        mScaleX = mStartScaleX * f + (1 - f) * 1;
        mScaleY = mStartScaleY * f + (1 - f) * 1;
        super.applyTransformation(interpolatedTime, t);
        applyTransformation(t);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mPivotX = 0;
        mPivotY = height / 2;
        mTranslateStartX = mStartRect.left;
        mTranslateStartY = mStartRect.top;
        mStartScaleX = mStartRect.width() * 1.0f / width;
        mStartScaleY = mStartRect.height() * 1.0f / height;
    }
}
