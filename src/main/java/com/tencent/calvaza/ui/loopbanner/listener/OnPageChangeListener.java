package com.tencent.calvaza.ui.loopbanner.listener;

/**
 * Callbacks for a looping banner: raw scroll events from its RecyclerView, plus a page-level
 * selection event.
 */
public interface OnPageChangeListener {
    /**
     * Scroll state changed callback.
     * @param recyclerView RecyclerView that is scrolling
     * @param newState New scroll state for RecyclerView
     */
    void onScrollStateChanged(final androidx.recyclerview.widget.RecyclerView recyclerView, final int newState);

    /**
     * Scrolled callback.
     * @param recyclerView RecyclerView that is scrolling
     * @param dx The amount of horizontal scroll
     * @param dy The amount of vertical scroll
     */
    void onScrolled(final androidx.recyclerview.widget.RecyclerView recyclerView, final int dx, final int dy);

    /**
     * Page selected callback
     * @param position Position of the page that is selected
     */
    void onPageSelected(final int position);
}
