/*
 * Item-click counterpart of AntiTrembleClickListener with the same 500 default. An item click less
 * than mDelay milliseconds after the last accepted one is ignored; otherwise its time is stored
 * and it goes to onAntiTrembleItemClick. There is no timed reset here, so only the stored
 * timestamp decides.
 */
package com.tencent.calvaza.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * 设置防抖动的Item点击事件
 */
public abstract class AntiTrembleItemClickListener implements AdapterView.OnItemClickListener{
    private int mDelay;
    private long mLastClickTime = 0;
    /**
     * @param delay 两次点击间隔
     */
    public AntiTrembleItemClickListener( int delay) {
        this.mDelay = delay;
    }
    public AntiTrembleItemClickListener() {
        this(AntiTrembleClickListener.DEFAULT_DELAY);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = System.currentTimeMillis();
        long timeSub = now - mLastClickTime;
        if (timeSub >= 0 && timeSub < mDelay) {
            return;
        }
        mLastClickTime = now;
        onAntiTrembleItemClick(parent, view, position, id);
    }

    /**
     * item点击事件
     */
    public abstract void onAntiTrembleItemClick(AdapterView<?> parent, View view, int position, long id);
}
