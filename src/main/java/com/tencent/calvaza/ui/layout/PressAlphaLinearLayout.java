/*
 * QMUIAlphaLinearLayout under a project name, adding no behaviour; its three constructors forward
 * their arguments unchanged, which keeps the standard View constructors available for XML
 * inflation.
 */
package com.tencent.calvaza.ui.layout;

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
