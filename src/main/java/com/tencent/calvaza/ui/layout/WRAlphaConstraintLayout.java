/*
 * ConstraintLayout that passes enabled and pressed changes to a helper object after the framework
 * has applied them, and exposes the helper's two flags as setters.
 */
package com.tencent.calvaza.ui.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class WRAlphaConstraintLayout extends ConstraintLayout {

    public WRAlphaConstraintLayout(Context context) {
        super(context);
    }

    public WRAlphaConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WRAlphaConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null until first requested through getAlphaViewHelper; members of this class reach it only
     * through that getter.
     */
    private com.qmuiteam.qmui.alpha.a mAlphaViewHelper;

    /**
     * Creates the helper with this view on the first call and returns the same instance
     * afterwards, so any setter finds it whenever it runs.
     */
    private com.qmuiteam.qmui.alpha.a getAlphaViewHelper() {
        if (mAlphaViewHelper == null) {
            mAlphaViewHelper = new com.qmuiteam.qmui.alpha.a(this);
        }
        return mAlphaViewHelper;
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        getAlphaViewHelper().a(changeAlphaWhenDisable);
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        getAlphaViewHelper().b(changeAlphaWhenPress);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The superclass runs first, so the view's state is already updated when the helper is
        // told.
        super.setEnabled(enabled);
        getAlphaViewHelper().a(this, enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        getAlphaViewHelper().b(this, pressed);
    }
}
