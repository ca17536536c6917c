// Stand-in for QMUI's QMUIWindowInsetLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.core.view.WindowInsetsCompat;

import com.qmuiteam.qmui.util.QMUIWindowInsetHelper;

/** FrameLayout that pads itself by the system window insets. */
public class QMUIWindowInsetLayout extends FrameLayout implements IWindowInsetLayout {
    public QMUIWindowInsetLayout(Context context) { this(context, null); }
    public QMUIWindowInsetLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIWindowInsetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        QMUIWindowInsetHelper.apply(this);
    }

    @Override public boolean applySystemWindowInsets19(Rect insets) { return QMUIWindowInsetHelper.defaultApplySystemWindowInsets19(this, insets); }
    @Override public WindowInsetsCompat applySystemWindowInsets21(WindowInsetsCompat insets) { return QMUIWindowInsetHelper.defaultApplySystemWindowInsets21(this, insets); }
}
