/*
 * Reports a double click when two clicks reach the same listener within the delay in milliseconds;
 * a single click only records its time.
 */
package com.tencent.calvaza.ui;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
	public static final int DEFAULT_DELAY = 300;
	private long mLastClickTime = 0;
	private int mDelay;

	public DoubleClickListener(int delay) {
		super();
		this.mDelay = delay;
	}

	public DoubleClickListener() {
		this(DEFAULT_DELAY);
	}

	@Override
	public final void onClick(View view) {
		long clickTime = System.currentTimeMillis();
		if (clickTime - mLastClickTime < mDelay) {
			// Resetting the time makes a third quick click start a new pair instead of firing
			// again.
			mLastClickTime = 0;
			onDoubleClick(view);
		} else {
			mLastClickTime = clickTime;
		}
	}

	public abstract void onDoubleClick(View view);
}
