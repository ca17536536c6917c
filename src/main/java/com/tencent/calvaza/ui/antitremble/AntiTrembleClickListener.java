/*
 * A click listener that ignores repeat clicks within a delay window, 500 ms by default, and passes
 * the others to onAntiTrembleClick.
 */
package com.tencent.calvaza.ui.antitremble;

import android.view.View;

public abstract class AntiTrembleClickListener implements android.view.View.OnClickListener {
    public static final int DEFAULT_DELAY = 500;
    private long mLastClickTime;
    private int mDelay;

    public abstract boolean onAntiTrembleClick(View view);

    public AntiTrembleClickListener() {
        this(DEFAULT_DELAY);
    }

    public AntiTrembleClickListener(int delay) {
        this.mLastClickTime = 0;
        this.mDelay = delay;
    }

    @Override
    public final void onClick(View view) {
        long currTime = System.currentTimeMillis();
        long delta = currTime - this.mLastClickTime;
        // A negative delta, as when the clock goes back, is let through.
        if (delta >= 0 && delta < ((long) this.mDelay)) {
            return;
        }
        this.mLastClickTime = currTime;
        onAntiTrembleClick(view);
        // Clearing the timestamp after the window lets the next click pass.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                AntiTrembleClickListener.this.mLastClickTime = 0;
            }
        }, (long) this.mDelay);
    }
}
