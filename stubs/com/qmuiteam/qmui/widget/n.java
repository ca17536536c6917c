// Stand-in for QMUI's QMUIItemViewsAdapter under its minified name (com.qmuiteam.qmui.widget.n; the maker's
// library, not served): written from the project's callers, which subclass it by this name; it is the
// QMUIItemViewsAdapter stand-in under the short name.
package com.qmuiteam.qmui.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class n<T, V extends View> extends QMUIItemViewsAdapter<T, V> {
    public n(ViewGroup parentView) {
        super(parentView);
    }
}
