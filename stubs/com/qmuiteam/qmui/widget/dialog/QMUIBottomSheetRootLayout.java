// Stand-in for QMUI's QMUIBottomSheetRootLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.layout.QMUILinearLayout;

/** The sheet's own panel: a vertical QMUI linear layout (border, radius, dividers) on a white ground. */
public class QMUIBottomSheetRootLayout extends QMUILinearLayout {
    public QMUIBottomSheetRootLayout(Context context) { this(context, null); }
    public QMUIBottomSheetRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        if (attrs == null) setBackgroundColor(Color.WHITE);
    }
}
