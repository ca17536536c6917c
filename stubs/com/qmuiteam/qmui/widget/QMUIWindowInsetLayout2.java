// Stand-in for QMUI's QMUIWindowInsetLayout2 (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import com.qmuiteam.qmui.layout.QMUIConstraintLayout;
import androidx.core.view.WindowInsetsCompat;

import com.qmuiteam.qmui.util.QMUIWindowInsetHelper;

/** ConstraintLayout (QMUI's, as in the library) that pads itself by the system window insets. */
public class QMUIWindowInsetLayout2 extends QMUIConstraintLayout implements IWindowInsetLayout {
    public QMUIWindowInsetLayout2(Context context) { this(context, null); }
    public QMUIWindowInsetLayout2(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIWindowInsetLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        QMUIWindowInsetHelper.apply(this);
    }

    @Override public boolean applySystemWindowInsets19(Rect insets) { return QMUIWindowInsetHelper.defaultApplySystemWindowInsets19(this, insets); }
    @Override public WindowInsetsCompat applySystemWindowInsets21(WindowInsetsCompat insets) { return QMUIWindowInsetHelper.defaultApplySystemWindowInsets21(this, insets); }
}
