/*
 * Animation that turns a view about the Y axis between -90 degrees and flat, while scaling and
 * moving it relative to a start rectangle. Its static item position is also read by
 * BookContentOpenAnimation when closing.
 */
package com.tencent.calvaza.ui.anim;

import android.graphics.Rect;
import android.view.animation.Transformation;

import com.qmuiteam.qmui.util.e_2;

public class BookCoverOpenAnimation extends ViewPropertyAnimation {
	private float mNeedScaleX;
	private float mNeedScaleY;
	private int mEndTranslateX;
	private int mEndTranslateY;
	private boolean mIsOpen;
	private Rect mStartRect = new Rect();
	public static final int FIRST_BOOK_ITEM_LEFT = e_2.a(24);
	public static final int FIRST_BOOK_ITEM_TOP_BASE = e_2.a(72);
	/**
	 * Not final, so it can be changed at run time; BookContentOpenAnimation reads whatever value
	 * it holds when constructed.
	 */
	public static int FIRST_BOOK_ITEM_TOP = FIRST_BOOK_ITEM_TOP_BASE;

	public BookCoverOpenAnimation(Rect startRect, long duration, boolean isOpen) {
		mStartRect.set(startRect);
		setDuration(duration);
		setFillAfter(true);
		mIsOpen = isOpen;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Opening runs f from 1 to 0, so the view ends unrotated, unscaled and unmoved. Closing
		// runs the other way and, with fill-after, stays in the f = 1 state.
		float f = (!mIsOpen ? interpolatedTime : 1 - interpolatedTime);
		mRotationY = -f * 90;
		mScaleX = (mNeedScaleX * f + (1 - f) * 1);
		mScaleY = (mNeedScaleY * f + (1 - f) * 1);
		mTranslationX = mEndTranslateX * f;
		mTranslationY = mEndTranslateY * f;
		super.applyTransformation(interpolatedTime, t);
		applyTransformation(t);
	}


	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mPivotX = mStartRect.left;
		mPivotY = mStartRect.top + mStartRect.height() / 2;
		// Example: a 600 px wide view and a 120 px wide rectangle at left 24 give scale 5 and an X
		// offset of -(24*5) = -120.
		mNeedScaleX = width * 1.0f / mStartRect.width();
		mNeedScaleY = height * 1.0f / mStartRect.height();
		mEndTranslateX = (int)( -mStartRect.left * mNeedScaleX);
		mEndTranslateY = (int)( -mStartRect.top * mNeedScaleY);
		mCameraZ = -20.0f;
	}
}
