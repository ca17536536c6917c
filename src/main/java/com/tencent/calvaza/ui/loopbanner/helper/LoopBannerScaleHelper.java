package com.tencent.calvaza.ui.loopbanner.helper;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.calvaza.ui.loopbanner.listener.OnPageChangeListener;

/**
 * Turns a horizontal RecyclerView into a banner pager: it snaps one page to the centre, reports
 * scroll events and, once a scroll settles on a new page, the selected page as a real index
 * (adapter position modulo the real item count of a looping adapter). The pages beside the
 * centred one are drawn a little smaller, growing back as they reach the centre.
 */
public class LoopBannerScaleHelper {
    /** How much smaller a page one page-width away from the centre is drawn. */
    private static final float SIDE_SCALE_LOSS = 0.1f;

    private RecyclerView mRecyclerView;
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private OnPageChangeListener mOnPageChangeListener;
    private int mFirstItemPos = 0;
    private int mCurrentItem = 0;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onScrollStateChanged(recyclerView, newState);
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int position = findSnapPosition();
                if (position != RecyclerView.NO_POSITION && position != mCurrentItem) {
                    mCurrentItem = position;
                    notifyPageSelected();
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onScrolled(recyclerView, dx, dy);
            }
            scalePages();
        }
    };

    /** Starts paging [recyclerView] (again after new data) at the first item position. */
    public void attachToRecyclerView(final RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        if (mRecyclerView != recyclerView) {
            if (mRecyclerView != null) {
                mRecyclerView.removeOnScrollListener(mScrollListener);
            }
            mRecyclerView = recyclerView;
            mSnapHelper.attachToRecyclerView(recyclerView);
            recyclerView.addOnScrollListener(mScrollListener);
        }
        mCurrentItem = mFirstItemPos;
        recyclerView.scrollToPosition(mFirstItemPos);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scalePages();
            }
        });
    }

    public void setFirstItemPos(int firstItemPos) {
        mFirstItemPos = firstItemPos;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** The current page as an index into the real items. */
    public int getRealCurrentItem() {
        int realCount = getRealItemCount();
        if (realCount <= 0) {
            return 0;
        }
        return mCurrentItem % realCount;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    /** A smooth turn reports the page when the scroll settles; a jump reports it at once. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mRecyclerView == null) {
            mCurrentItem = item;
            return;
        }
        if (smoothScroll) {
            mRecyclerView.smoothScrollToPosition(item);
        } else {
            mCurrentItem = item;
            mRecyclerView.scrollToPosition(item);
            notifyPageSelected();
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    scalePages();
                }
            });
        }
    }

    private void notifyPageSelected() {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(getRealCurrentItem());
        }
    }

    private int findSnapPosition() {
        if (mRecyclerView == null) {
            return RecyclerView.NO_POSITION;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return RecyclerView.NO_POSITION;
        }
        View snapView = mSnapHelper.findSnapView(layoutManager);
        return snapView == null ? RecyclerView.NO_POSITION : layoutManager.getPosition(snapView);
    }

    private int getRealItemCount() {
        if (mRecyclerView == null) {
            return 0;
        }
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        if (adapter instanceof com.tencent.calvaza.ui.loopbanner.adapter.LoopBannerAdapter) {
            return ((com.tencent.calvaza.ui.loopbanner.adapter.LoopBannerAdapter<?>) adapter).getRealItemCount();
        }
        if (adapter instanceof com.tencent.calvaza.ui.loopbanner.LoopBannerAdapter) {
            return ((com.tencent.calvaza.ui.loopbanner.LoopBannerAdapter<?>) adapter).getRealItemCount();
        }
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void scalePages() {
        if (mRecyclerView == null) {
            return;
        }
        int width = mRecyclerView.getWidth();
        if (width <= 0) {
            return;
        }
        float center = width / 2f;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            int childWidth = child.getWidth();
            if (childWidth <= 0) {
                continue;
            }
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            float offset = Math.min(1f, Math.abs(childCenter - center) / childWidth);
            float scale = 1f - SIDE_SCALE_LOSS * offset;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
