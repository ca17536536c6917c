// Stand-in for QMUI's INotchInsetConsumer (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

/** A view that pads itself by the notch insets; returns whether it took them. */
public interface INotchInsetConsumer {
    boolean notifyInsetMaybeChanged();
}
