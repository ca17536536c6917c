/*
 * A FrameLayout that takes every touch event from its children: it always intercepts, and it
 * ignores children's requests to stop intercepting.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EventInterruptLayout extends FrameLayout {
    public EventInterruptLayout(@NonNull Context context) {
        super(context);
    }

    public EventInterruptLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Ignoring the request stops children from turning off the interception.
        return;
    }
}
