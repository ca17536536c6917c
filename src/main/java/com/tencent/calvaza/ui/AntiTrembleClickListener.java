/*
 * Click listener that drops repeated clicks. onClick is final: it stores the time of each accepted
 * click and forwards the click to onAntiTrembleClick. It then posts a reset on the clicked view,
 * so that after mDelay milliseconds the next click is accepted whatever time is stored.
 */
package com.tencent.calvaza.ui;

import android.view.View;

/**
 * 防抖的点击事件处理类.
 * <pre>
 * new AntiTrembleClickListener(2000) { // 即间隔2秒以上, 防抖
 *     public boolean onAntiTrembleClick(View clickView) {
 *         // handle click event
 *     }
 * }
 * </pre>
 */
public abstract class AntiTrembleClickListener implements View.OnClickListener {

    public static final int DEFAULT_DELAY = 500;

    private int mDelay;
    long mLastClickTime = 0;

    /**
     * @param delay 两次点击的间隔.
     */
    public AntiTrembleClickListener(int delay) {
        this.mDelay = delay;
    }

    public AntiTrembleClickListener() {
        this(DEFAULT_DELAY);
    }

    @Override
    public final void onClick(View clickView) {
        long now = System.currentTimeMillis();
        // A negative difference, such as after the system clock moves back, fails the >= 0 test
        // and lets the click through. With the default 500, clicks at 1000 and 1300 differ by 300,
        // so the second is dropped.
        long timeSubtract = (now - mLastClickTime);
        // 判断是否在mDelay毫秒内重复点击
        if (timeSubtract >= 0 && timeSubtract < mDelay) {
            // 如果是立即点击，则直接不允许重复点击
            return;
        }

        mLastClickTime = now;
        /* 业务逻辑处理 */
        onAntiTrembleClick(clickView);

        // 间隔mDelay之后将mLastClickTime重置为0，之后的点击不再被阻隔
        clickView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLastClickTime = 0;
            }
        }, mDelay);

    }

    /**
     * 点击事件
     */
    public abstract boolean onAntiTrembleClick(View clickView);

}
