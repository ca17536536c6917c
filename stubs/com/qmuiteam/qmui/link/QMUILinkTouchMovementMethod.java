// Stand-in for QMUI's QMUILinkTouchMovementMethod (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.link;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.qmuiteam.qmui.span.QMUITouchableSpan;

/** Link movement that presses the touched QMUITouchableSpan while the finger is down and clicks it on release. */
public class QMUILinkTouchMovementMethod extends LinkMovementMethod {
    private static QMUILinkTouchMovementMethod sInstance;
    private QMUITouchableSpan mPressedSpan;

    public static MovementMethod getInstance() {
        if (sInstance == null) sInstance = new QMUILinkTouchMovementMethod();
        return sInstance;
    }

    static QMUITouchableSpan spanAt(TextView textView, Spannable spannable, MotionEvent event) {
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        Layout layout = textView.getLayout();
        if (layout == null) return null;
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null;
        int off = layout.getOffsetForHorizontal(line, x);
        QMUITouchableSpan[] spans = spannable.getSpans(off, off, QMUITouchableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedSpan = spanAt(textView, spannable, event);
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(true);
                Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan), spannable.getSpanEnd(mPressedSpan));
                textView.invalidate();
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            QMUITouchableSpan now = spanAt(textView, spannable, event);
            if (mPressedSpan != null && now != mPressedSpan) {
                mPressedSpan.setPressed(false);
                mPressedSpan = null;
                Selection.removeSelection(spannable);
                textView.invalidate();
            }
            return mPressedSpan != null;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            QMUITouchableSpan span = mPressedSpan;
            mPressedSpan = null;
            if (span != null) {
                span.setPressed(false);
                if (action == MotionEvent.ACTION_UP) span.onClick(textView);
                Selection.removeSelection(spannable);
                textView.invalidate();
                return true;
            }
        }
        return super.onTouchEvent(textView, spannable, event);
    }
}
