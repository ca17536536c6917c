/*
 * Forwards page-change callbacks to an optional downstream listener and keeps a pager indicator in
 * step with the selected page. Scroll-state and scroll-offset callbacks pass straight through when
 * a listener is set. Page selection first updates the indicator, then forwards the event.
 */
package com.tencent.calvaza.ui.loopbanner.listener;

import com.tencent.calvaza.ui.PagerIndicatorView;

public class LoopBannerPageChangeListener implements com.tencent.calvaza.ui.loopbanner.listener.OnPageChangeListener {
    private com.tencent.calvaza.ui.loopbanner.listener.OnPageChangeListener onPageChangeListener;
    private PagerIndicatorView mIndicatorView;

    public LoopBannerPageChangeListener(PagerIndicatorView indicatorView) {
        mIndicatorView = indicatorView;
    }

    @Override
    public void onScrollStateChanged(final androidx.recyclerview.widget.RecyclerView recyclerView, final int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onScrollStateChanged(recyclerView, state);
        }
    }

    @Override
    public void onScrolled(final androidx.recyclerview.widget.RecyclerView recyclerView, final int dx, final int dy) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onScrolled(recyclerView, dx, dy);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // The indicator is updated even when no downstream listener is set, so a null indicator
        // given to the constructor makes every page selection throw NullPointerException.
        mIndicatorView.setCurrentPage(position);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Only one downstream listener is held, so a new one replaces the previous one. Passing null
     * stops forwarding, but the indicator still follows page selection.
     */
    public void setOnPageChangeListener(final com.tencent.calvaza.ui.loopbanner.listener.OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }
}
