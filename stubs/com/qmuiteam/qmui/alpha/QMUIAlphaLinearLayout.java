// Stand-in for QMUI's QMUIAlphaLinearLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.alpha;

import android.content.Context;
import android.util.AttributeSet;

/** QMUILinearLayout that half-fades while pressed or disabled. */
public class QMUIAlphaLinearLayout extends com.qmuiteam.qmui.layout.QMUILinearLayout {
    private QMUIAlphaViewHelper mAlphaViewHelper;

    public QMUIAlphaLinearLayout(Context context) { this(context, null); }
    public QMUIAlphaLinearLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIAlphaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
    }

    private QMUIAlphaViewHelper getAlphaViewHelper() {
        if (mAlphaViewHelper == null) mAlphaViewHelper = new QMUIAlphaViewHelper(this);
        return mAlphaViewHelper;
    }

    @Override public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        getAlphaViewHelper().onPressedChanged(this, pressed);
    }

    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getAlphaViewHelper().onEnabledChanged(this, enabled);
    }

    @Override public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) { getAlphaViewHelper().setChangeAlphaWhenPress(changeAlphaWhenPress); }
    @Override public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) { getAlphaViewHelper().setChangeAlphaWhenDisable(changeAlphaWhenDisable); }
}
