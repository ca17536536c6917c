/*
 * An item click listener for adapter views that drops clicks arriving within the delay of the last
 * accepted one and passes the others to onAntiTrembleItemClick.
 */
package com.tencent.calvaza.ui.antitremble;

import android.view.View;
import android.widget.AdapterView;

public abstract class AntiTrembleItemClickListener implements AdapterView.OnItemClickListener {
    private long mLastClickTime;
    private int mDelay;

    public abstract void onAntiTrembleItemClick(AdapterView<?> adapterView, View view, int position, long id);

    public AntiTrembleItemClickListener() {
        this(AntiTrembleClickListener.DEFAULT_DELAY);
    }

    public AntiTrembleItemClickListener(int leastDelayTime) {
        this.mLastClickTime = 0;
        this.mDelay = leastDelayTime;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        long currTime = System.currentTimeMillis();
        long delta = currTime - this.mLastClickTime;
        // No timer clears the timestamp here; only elapsed time reopens the window, and a negative
        // delta passes.
        if (delta >= 0 && delta < ((long) this.mDelay)) {
            return;
        }
        this.mLastClickTime = currTime;
        onAntiTrembleItemClick(adapterView, view, position, id);
    }
}
