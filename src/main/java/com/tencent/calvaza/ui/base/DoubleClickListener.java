/*
 * Calls onDoubleClick when two clicks land less than mDelay milliseconds apart (300 by default); a
 * single click only records its time.
 */
package com.tencent.calvaza.ui.base;

import android.view.View;

abstract public class DoubleClickListener implements View.OnClickListener {
    public static final int DEFAULT_DELAY = 300;
    private long mLastClickTime = 0;
    private int mDelay;

    public DoubleClickListener() {
        this(DEFAULT_DELAY);
    }

    public DoubleClickListener(final int delay) {
        mDelay = delay;
    }

    @Override
    final public void onClick(final View v) {
        final long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime < mDelay) {
            // Clearing the time makes a third quick click start a new pair rather than fire again.
            mLastClickTime = 0;
            onDoubleClick(v);
        } else {
            mLastClickTime = currentTime;
        }
    }

    abstract public void onDoubleClick(View v);
}
