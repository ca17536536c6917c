package com.tencent.calvaza.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.n;
import androidx.core.view.z;

import com.tencent.calvaza.ui.anim.BookCoverOpenAnimation;

/**
 * 将系统窗口 Inset 应用为 padding，顶部 padding 取历次最大值
 */
public class WRInsetMaxLayout extends FrameLayout {

	private int mPaddingLeft = 0;
	private int mPaddingTop = 0;
	private int mPaddingRight = 0;
	private int mPaddingBottom = 0;

	private boolean mOnlyMaxTop = true;

	public WRInsetMaxLayout(final Context context) {
		this(context, null);
	}

	public WRInsetMaxLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WRInsetMaxLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		ViewCompat.a(this, new n() {
			@Override
			public z onApplyWindowInsets(final View v, final z insets) {
				return setWindowInsets(insets);
			}
		});
	}

	/**
	 * Returns the result of c() only when the padding was applied here; otherwise the insets pass
	 * on unchanged.
	 */
	private z setWindowInsets(final z insets) {
		if (applySystemWindowInsets21(insets)) {
			return insets.c();
		}
		return insets;
	}

	@TargetApi(21)
	protected boolean applySystemWindowInsets21(final z insets) {
		// Returns false without touching the padding when k() is false or the view does not fit
		// system windows.
		if (!insets.k()) return false;
		if (getFitsSystemWindows()) {
			// Top padding never shrinks: insets of 24 and then 0 keep it at 24.
			mPaddingTop = Math.max(mPaddingTop, insets.i());
			// With mOnlyMaxTop set, the other three sides just follow the latest insets.
			if (mOnlyMaxTop) {
				mPaddingLeft = insets.g();
				mPaddingRight = insets.h();
				mPaddingBottom = insets.f();
			} else {
				mPaddingLeft = Math.max(mPaddingLeft, insets.g());
				mPaddingRight = Math.max(mPaddingRight, insets.h());
				mPaddingBottom = Math.max(mPaddingBottom, insets.f());
			}
			// This static value is shared with the cover animation and must track the top padding
			// set below.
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
