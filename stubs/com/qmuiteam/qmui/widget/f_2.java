// Stand-in for QMUI's QMUIItemViewsAdapter under the short name 'f_2' the callers import (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class f_2<T, V extends View> extends QMUIItemViewsAdapter<T, V> {
    public f_2(ViewGroup parentView) {
        super(parentView);
    }
}
