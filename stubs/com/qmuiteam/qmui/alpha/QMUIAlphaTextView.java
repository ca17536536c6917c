// Stand-in for QMUI's QMUIAlphaTextView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.alpha;

import android.content.Context;
import android.util.AttributeSet;

/** QMUISpanTouchFixTextView that half-fades while pressed or disabled. */
public class QMUIAlphaTextView extends com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView {
    private QMUIAlphaViewHelper mAlphaViewHelper;

    public QMUIAlphaTextView(Context context) { this(context, null); }
    public QMUIAlphaTextView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIAlphaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
    }

    private QMUIAlphaViewHelper getAlphaViewHelper() {
        if (mAlphaViewHelper == null) mAlphaViewHelper = new QMUIAlphaViewHelper(this);
        return mAlphaViewHelper;
    }

    @Override protected void onSetPressed(boolean pressed) {
        super.onSetPressed(pressed);
        getAlphaViewHelper().onPressedChanged(this, pressed);
    }

    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getAlphaViewHelper().onEnabledChanged(this, enabled);
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) { getAlphaViewHelper().setChangeAlphaWhenPress(changeAlphaWhenPress); }
    /** Whether the view half-fades while pressed (the property form callers set as isChangeAlphaWhenPress). */
    public boolean isChangeAlphaWhenPress() { return getAlphaViewHelper().getChangeAlphaWhenPress(); }
    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) { getAlphaViewHelper().setChangeAlphaWhenDisable(changeAlphaWhenDisable); }
}
