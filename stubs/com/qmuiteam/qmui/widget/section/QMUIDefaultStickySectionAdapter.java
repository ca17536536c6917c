// Stand-in for QMUI's QMUIDefaultStickySectionAdapter (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.section;

/** The sticky-section adapter with the plain ViewHolder. */
public abstract class QMUIDefaultStickySectionAdapter<H, T> extends QMUIStickySectionAdapter<H, T, QMUIStickySectionAdapter.ViewHolder> {
    public QMUIDefaultStickySectionAdapter() { super(); }
}
