// Stand-in for QMUI's QMUIScrollingMovementMethod (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.link;

import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.qmuiteam.qmui.span.QMUITouchableSpan;

/** Scrolling movement that also presses and clicks QMUITouchableSpans. */
public class QMUIScrollingMovementMethod extends ScrollingMovementMethod {
    private static QMUIScrollingMovementMethod sInstance;
    private QMUITouchableSpan mPressedSpan;

    public static MovementMethod getInstance() {
        if (sInstance == null) sInstance = new QMUIScrollingMovementMethod();
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedSpan = QMUILinkTouchMovementMethod.spanAt(widget, buffer, event);
            if (mPressedSpan != null) mPressedSpan.setPressed(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            QMUITouchableSpan span = mPressedSpan;
            mPressedSpan = null;
            if (span != null) {
                span.setPressed(false);
                if (action == MotionEvent.ACTION_UP) span.onClick(widget);
                widget.invalidate();
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
