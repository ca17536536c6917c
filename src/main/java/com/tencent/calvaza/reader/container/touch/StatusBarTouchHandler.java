/*
 * Claims a touch gesture that begins as a downward scroll from the status-bar band at the top of
 * the view. The gesture detector sets mHandled when it sees such a scroll. interceptTouch reports
 * that flag, and ACTION_DOWN, cancel and resetTouch clear it.
 */
package com.tencent.calvaza.reader.container.touch;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector;

public class StatusBarTouchHandler implements TouchInterface{
    private static final String TAG = "StatusBarTouchHandler";

    private final ReaderGestureDetector mGestureDetector;
    /**
     * Once set, it stays true until the next ACTION_DOWN, cancel or resetTouch, so the rest of the
     * gesture stays claimed.
     */
    private boolean mHandled = false;
    private final int statusbarHeight;

    public StatusBarTouchHandler(Context context) {
        mGestureDetector = new ReaderGestureDetector(context, TAG);
        statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(context);
        mGestureDetector.setReaderGesture(new ReaderGestureDetector.ReaderGesture() {
            @Override
            public boolean scrollDown(MotionEvent e1, MotionEvent e2) {
                // The start point must lie between 0 and the status-bar height; with a 24px bar, a
                // scroll from y 10 claims the gesture and one from y 30 does not.
                if (statusbarHeight >= e1.getY() && e1.getY() >= 0) {
                    mHandled = true;
                    return true;
                }
                // A later scroll that starts lower still returns the earlier result, so a claim is
                // not lost mid-gesture.
                return mHandled;
            }
        });
    }

    @Override
    public boolean iteratorIntercept(@NonNull MotionEvent event) {
        return false;
    }

    @Override
    public void cancel() {
        mHandled = false;
    }

    @Override
    public void resetTouch() {
        mHandled = false;
    }

    @Override
    public boolean interceptTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mHandled = false;
        }
        return mHandled;
    }

    @Override
    public boolean onLogicTouchEvent(MotionEvent event) {
        // The detector runs first, so a scroll it sees in this event shows up in the
        // interceptTouch result returned here.
        mGestureDetector.onLogicTouchEvent(event);
        return interceptTouch(event);
    }
}
