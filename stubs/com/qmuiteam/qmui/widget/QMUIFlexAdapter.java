// Stand-in for QMUI's QMUIFlexAdapter (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.view.View;
import android.view.ViewGroup;

/** The item-views adapter for a flex box parent: one child view per item, made and bound by setup(). */
public abstract class QMUIFlexAdapter<T, V extends View> extends QMUIItemViewsAdapter<T, V> {
    public QMUIFlexAdapter(ViewGroup flexbox) { super(flexbox); }
}
