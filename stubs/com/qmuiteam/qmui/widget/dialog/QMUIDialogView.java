// Stand-in for QMUI's QMUIDialogView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.layout.QMUILinearLayout;

/** Vertical box of a dialog (title, content, action bar) with radius and border; tells a listener when it draws. */
public class QMUIDialogView extends QMUILinearLayout {
    public interface OnDecorationListener {
        void onDraw(Canvas canvas, QMUIDialogView view);
        void onDrawOver(Canvas canvas, QMUIDialogView view);
    }

    private OnDecorationListener mOnDecorationListener;

    public QMUIDialogView(Context context) { this(context, null); }
    public QMUIDialogView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setOnDecorationListener(OnDecorationListener listener) { mOnDecorationListener = listener; invalidate(); }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mOnDecorationListener != null) mOnDecorationListener.onDraw(canvas, this);
        super.dispatchDraw(canvas);
        if (mOnDecorationListener != null) mOnDecorationListener.onDrawOver(canvas, this);
    }
}
