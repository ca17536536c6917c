// Stand-in for QMUI's QMUITopBarLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A top bar: a centred title over a frame that holds the bar's other views. */
public class QMUITopBarLayout extends FrameLayout {
    private TextView mTitleView;

    public QMUITopBarLayout(Context context) { this(context, null); }
    public QMUITopBarLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUITopBarLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public TextView setTitle(CharSequence title) {
        if (mTitleView == null) {
            mTitleView = new TextView(getContext());
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            mTitleView.setTextColor(Color.BLACK);
            mTitleView.setSingleLine(true);
            addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mTitleView.setText(title);
        return mTitleView;
    }

    public TextView setTitle(int resId) { return setTitle(getContext().getString(resId)); }
}
