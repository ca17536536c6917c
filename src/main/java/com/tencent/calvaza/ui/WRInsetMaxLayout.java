/*
 * Turns the system window insets this layout receives into its own padding, and shares the
 * resulting top padding through a static field of BookCoverOpenAnimation. The constructor
 * registers an insets listener that hands each dispatch to setWindowInsets. That method calls
 * applySystemWindowInsets21 and consumes the system window insets only when padding was applied.
 * The four padding fields carry over between dispatches, which lets later insets be compared
 * against earlier ones.
 */
package com.tencent.calvaza.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.tencent.calvaza.ui.anim.BookCoverOpenAnimation;

/**
 * 将系统窗口 Inset 应用为 padding，顶部 padding 取历次最大值
 */
public class WRInsetMaxLayout extends FrameLayout {

	/**
	 * Padding last applied by applySystemWindowInsets21, kept between dispatches so the Math.max
	 * comparisons see earlier values.
	 */
	private int mPaddingLeft = 0;
	private int mPaddingTop = 0;
	private int mPaddingRight = 0;
	private int mPaddingBottom = 0;

	/**
	 * When true, only the top keeps its largest value and the other three sides follow the newest
	 * insets; when false, all four sides can only grow.
	 */
	private boolean mOnlyMaxTop = true;

	public WRInsetMaxLayout(final Context context) {
		this(context, null);
	}

	public WRInsetMaxLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WRInsetMaxLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets) {
				return setWindowInsets(insets);
			}
		});
	}

	/**
	 * Returns the insets with the system window insets consumed only when the padding was applied here; otherwise the insets pass
	 * on unchanged.
	 */
	private WindowInsetsCompat setWindowInsets(final WindowInsetsCompat insets) {
		if (applySystemWindowInsets21(insets)) {
			return insets.consumeSystemWindowInsets();
		}
		return insets;
	}

	@TargetApi(21)
	protected boolean applySystemWindowInsets21(final WindowInsetsCompat insets) {
		// Returns false without touching the padding when there are no system window insets or the view does not fit
		// system windows.
		if (!insets.hasSystemWindowInsets()) return false;
		if (getFitsSystemWindows()) {
			// Example: a top inset of 60 followed by one of 0 leaves the top padding at 60.
			mPaddingTop = Math.max(mPaddingTop, insets.getSystemWindowInsetTop());
			if (mOnlyMaxTop) {
				mPaddingLeft = insets.getSystemWindowInsetLeft();
				mPaddingRight = insets.getSystemWindowInsetRight();
				mPaddingBottom = insets.getSystemWindowInsetBottom();
			} else {
				mPaddingLeft = Math.max(mPaddingLeft, insets.getSystemWindowInsetLeft());
				mPaddingRight = Math.max(mPaddingRight, insets.getSystemWindowInsetRight());
				mPaddingBottom = Math.max(mPaddingBottom, insets.getSystemWindowInsetBottom());
			}
			// Recomputed on every applied dispatch as the base plus the current top padding, so
			// with a top padding of 60 it becomes base + 60.
			BookCoverOpenAnimation.FIRST_BOOK_ITEM_TOP = BookCoverOpenAnimation.FIRST_BOOK_ITEM_TOP_BASE + mPaddingTop;
			setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
			return true;
		}
		return false;
	}

	@Override
	protected boolean fitSystemWindows(final Rect insets) {
		return super.fitSystemWindows(insets);
	}
}
