// Stand-in for QMUI's QMUIRVDraggableScrollBar (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.recyclerView;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.section.QMUIStickySectionLayout;

/**
 * A scroll thumb drawn over a RecyclerView's right edge (inset from top and bottom by the given margins),
 * placed by the list's scroll percent; it fades after scrolling unless fading is off.
 */
public class QMUIRVDraggableScrollBar extends RecyclerView.ItemDecoration {
    private final int mStartMargin;
    private final int mEndMargin;
    private final int mInwardOffset;
    private Drawable mScrollBarDrawable;
    private boolean mEnableScrollBarFadeInOut = true;
    private RecyclerView mRecyclerView;
    private long mLastScrollTime = 0;
    private static final long FADE_DELAY = 1000;

    public QMUIRVDraggableScrollBar(int startMargin, int endMargin, int inwardOffset) {
        mStartMargin = startMargin;
        mEndMargin = endMargin;
        mInwardOffset = inwardOffset;
    }

    public void setScrollBarDrawable(Drawable drawable) { mScrollBarDrawable = drawable; if (mRecyclerView != null) mRecyclerView.invalidate(); }
    public void setEnableScrollBarFadeInOut(boolean enable) { mEnableScrollBarFadeInOut = enable; }

    /**
     * This stub only adds a scroll listener and handles no touches, so unlike QMUI's class the
     * thumb cannot be dragged to scroll the list.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) return;
        if (mRecyclerView != null) mRecyclerView.removeItemDecoration(this);
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addItemDecoration(this);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                    mLastScrollTime = System.currentTimeMillis();
                    rv.invalidate();
                    if (mEnableScrollBarFadeInOut) rv.postDelayed(rv::invalidate, FADE_DELAY);
                }
            });
        }
    }

    public void attachToStickSectionLayout(QMUIStickySectionLayout layout) { attachToRecyclerView(layout.getRecyclerView()); }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mScrollBarDrawable == null) return;
        int range = parent.computeVerticalScrollRange() - parent.computeVerticalScrollExtent();
        if (range <= 0) return;
        // Once FADE_DELAY has passed, the thumb is simply not drawn. Unlike QMUI's class, this
        // stub runs no alpha animation to fade it in or out.
        if (mEnableScrollBarFadeInOut && System.currentTimeMillis() - mLastScrollTime > FADE_DELAY) return;
        float percent = Math.max(0f, Math.min(1f, parent.computeVerticalScrollOffset() / (float) range));
        int w = mScrollBarDrawable.getIntrinsicWidth() > 0 ? mScrollBarDrawable.getIntrinsicWidth() : (int) (4 * parent.getResources().getDisplayMetrics().density);
        int h = mScrollBarDrawable.getIntrinsicHeight() > 0 ? mScrollBarDrawable.getIntrinsicHeight() : (int) (40 * parent.getResources().getDisplayMetrics().density);
        int top = mStartMargin + (int) ((parent.getHeight() - mStartMargin - mEndMargin - h) * percent);
        int right = parent.getWidth() - mInwardOffset;
        mScrollBarDrawable.setBounds(right - w, top, right, top + h);
        mScrollBarDrawable.draw(c);
    }
}
