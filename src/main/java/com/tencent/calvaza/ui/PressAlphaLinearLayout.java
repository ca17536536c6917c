/*
 * Passes each of its three constructors straight to QMUIAlphaLinearLayout and adds no behavior of
 * its own, so all its behavior comes from that superclass.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout;

public class PressAlphaLinearLayout extends QMUIAlphaLinearLayout {
    public PressAlphaLinearLayout(Context context) {
        super(context);
    }

    public PressAlphaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressAlphaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
