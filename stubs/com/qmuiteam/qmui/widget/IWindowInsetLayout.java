// Stand-in for QMUI's IWindowInsetLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.graphics.Rect;
import androidx.core.view.WindowInsetsCompat;

/** A layout that takes the window insets itself. */
public interface IWindowInsetLayout {
    boolean applySystemWindowInsets19(Rect insets);
    WindowInsetsCompat applySystemWindowInsets21(WindowInsetsCompat insets);
}
