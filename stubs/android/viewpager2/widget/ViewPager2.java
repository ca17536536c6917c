// Stand-in for the app's fork of AndroidX ViewPager2 (package android.viewpager2, not served; androidx's
// ViewPager2 is final and hides its RecyclerView): written from the project's callers (WRViewPager2,
// ViewPagerContainer, DoublePagerSnapHelper). The fork is open: subclasses reach the pager's RecyclerView
// (mRecyclerView, with a readable scrollingTouchSlop) and choose its snap helper (getSnapHelper()).
package android.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.util.ArrayList;
import java.util.List;

public class ViewPager2 extends ViewGroup {

    public static final int ORIENTATION_HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int ORIENTATION_VERTICAL = RecyclerView.VERTICAL;

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** No extra pages are laid out beyond what the RecyclerView needs itself. */
    public static final int OFFSCREEN_PAGE_LIMIT_DEFAULT = -1;

    /** Pages are RecyclerView items; subclasses may tune the view directly. */
    protected RecyclerViewImpl mRecyclerView;
    protected LinearLayoutManager mLayoutManager;

    private SnapHelper mSnapHelper;
    private final List<OnPageChangeCallback> mCallbacks = new ArrayList<>();
    private int mCurrentItem = 0;
    private int mScrollState = SCROLL_STATE_IDLE;
    private int mOffscreenPageLimit = OFFSCREEN_PAGE_LIMIT_DEFAULT;
    private boolean mUserInputEnabled = true;
    /** Set while a jump by setCurrentItem scrolls, so the scroll's own end does not select again. */
    private boolean mProgrammaticScroll = false;

    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            keepCurrentItemInRange();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            keepCurrentItemInRange();
        }
    };

    public ViewPager2(@NonNull Context context) {
        this(context, null);
    }

    public ViewPager2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPager2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecyclerView = new RecyclerViewImpl(context);
        mRecyclerView.setId(View.generateViewId());
        mRecyclerView.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        mLayoutManager = new LinearLayoutManagerImpl(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                onRecyclerScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                dispatchScrolled();
            }
        });
        addView(mRecyclerView);
    }

    /**
     * The snap helper that settles the pages after a drag or fling. The fork asks for it once, when the pager
     * first gets an adapter or a window (not from the constructor, so an override may use its own fields);
     * subclasses return their own, e.g. one that keeps two pages together.
     */
    @NonNull
    public SnapHelper getSnapHelper() {
        return new PagerSnapHelper();
    }

    private void ensureSnapHelper() {
        if (mSnapHelper == null) {
            mSnapHelper = getSnapHelper();
            mSnapHelper.attachToRecyclerView(mRecyclerView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureSnapHelper();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(mRecyclerView, widthMeasureSpec, heightMeasureSpec);
        int width = mRecyclerView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        int height = mRecyclerView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, mRecyclerView.getMeasuredState()),
                resolveSizeAndState(height, heightMeasureSpec,
                        mRecyclerView.getMeasuredState() << MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mRecyclerView.layout(getPaddingLeft(), getPaddingTop(),
                r - l - getPaddingRight(), b - t - getPaddingBottom());
    }

    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = mRecyclerView.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(mDataObserver);
        }
        ensureSnapHelper();
        mRecyclerView.setAdapter(adapter);
        mCurrentItem = 0;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
    }

    @Nullable
    public RecyclerView.Adapter getAdapter() {
        return mRecyclerView.getAdapter();
    }

    private int itemCount() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** After a data change the current item stays a valid position; a change of it is announced as a selection. */
    private void keepCurrentItemInRange() {
        int count = itemCount();
        int item = count == 0 ? 0 : Math.max(0, Math.min(mCurrentItem, count - 1));
        if (item != mCurrentItem) {
            mCurrentItem = item;
            dispatchSelected(item);
        }
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Smooth scrolls to the item, as androidx's ViewPager2 does. */
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = itemCount();
        if (count <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, count - 1));
        if (item == mCurrentItem && mScrollState == SCROLL_STATE_IDLE) {
            return;
        }
        int previous = mCurrentItem;
        mCurrentItem = item;
        if (!smoothScroll) {
            if (mScrollState != SCROLL_STATE_IDLE) {
                mRecyclerView.stopScroll();
            }
            mRecyclerView.scrollToPosition(item);
            dispatchSelected(item);
            return;
        }
        mProgrammaticScroll = true;
        setScrollState(SCROLL_STATE_SETTLING);
        dispatchSelected(item);
        // A far target is reached by a jump to three pages before it and a smooth scroll over the rest.
        if (Math.abs(item - previous) > 3) {
            mRecyclerView.scrollToPosition(item > previous ? item - 3 : item + 3);
            mRecyclerView.post(new SmoothScrollTo(item));
        } else {
            mRecyclerView.smoothScrollToPosition(item);
        }
    }

    private final class SmoothScrollTo implements Runnable {
        private final int mPosition;

        SmoothScrollTo(int position) {
            mPosition = position;
        }

        @Override
        public void run() {
            mRecyclerView.smoothScrollToPosition(mPosition);
        }
    }

    public int getScrollState() {
        return mScrollState;
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    public void setOffscreenPageLimit(int limit) {
        if (limit < 1 && limit != OFFSCREEN_PAGE_LIMIT_DEFAULT) {
            throw new IllegalArgumentException("Offscreen page limit must be OFFSCREEN_PAGE_LIMIT_DEFAULT or a number > 0");
        }
        mOffscreenPageLimit = limit;
        mRecyclerView.requestLayout();
    }

    public int getOrientation() {
        return mLayoutManager.getOrientation();
    }

    public void setOrientation(int orientation) {
        mLayoutManager.setOrientation(orientation);
    }

    public boolean isUserInputEnabled() {
        return mUserInputEnabled;
    }

    public void setUserInputEnabled(boolean enabled) {
        mUserInputEnabled = enabled;
    }

    /** The fork starts no fake drags: no caller drags the pager by code. */
    public boolean isFakeDragging() {
        return false;
    }

    public void registerOnPageChangeCallback(@NonNull OnPageChangeCallback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterOnPageChangeCallback(@NonNull OnPageChangeCallback callback) {
        mCallbacks.remove(callback);
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPageScrollStateChanged(state);
        }
    }

    private void dispatchSelected(int position) {
        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPageSelected(position);
        }
    }

    private void onRecyclerScrollStateChanged(int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // A drag or fling ends on the page the snap helper settled on: it becomes the current item
            // (announced before the idle state, as androidx's ViewPager2 does).
            if (!mProgrammaticScroll) {
                int settled = settledPosition();
                if (settled != RecyclerView.NO_POSITION && settled != mCurrentItem) {
                    mCurrentItem = settled;
                    dispatchSelected(settled);
                }
            }
            mProgrammaticScroll = false;
            setScrollState(SCROLL_STATE_IDLE);
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            mProgrammaticScroll = false;
            setScrollState(SCROLL_STATE_DRAGGING);
        } else {
            setScrollState(SCROLL_STATE_SETTLING);
        }
    }

    private int settledPosition() {
        View snapView = mSnapHelper != null ? mSnapHelper.findSnapView(mLayoutManager) : null;
        if (snapView != null) {
            return mLayoutManager.getPosition(snapView);
        }
        return mLayoutManager.findFirstCompletelyVisibleItemPosition();
    }

    /** Reports the first visible page and how far (0..1 of a page) the pager has moved past it. */
    private void dispatchScrolled() {
        if (mCallbacks.isEmpty()) {
            return;
        }
        int position = mLayoutManager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        View first = mLayoutManager.findViewByPosition(position);
        if (first == null) {
            return;
        }
        boolean vertical = getOrientation() == ORIENTATION_VERTICAL;
        int size = vertical ? first.getHeight() : first.getWidth();
        int start = vertical ? first.getTop() - mRecyclerView.getPaddingTop()
                : first.getLeft() - mRecyclerView.getPaddingLeft();
        int offsetPx = -start;
        float offset = size <= 0 ? 0f : (float) offsetPx / size;
        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPageScrolled(position, offset, offsetPx);
        }
    }

    /** Page change callbacks; each has no effect unless overridden, as in androidx. */
    public abstract static class OnPageChangeCallback {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The pager's RecyclerView. It remembers the touch slop constant it was given, so the slop can be read
     * back as a property. With user input off it no longer takes touches from its pages; touches that the
     * owner hands to onTouchEvent itself still scroll it.
     */
    protected class RecyclerViewImpl extends RecyclerView {
        private int mScrollingTouchSlop = RecyclerView.TOUCH_SLOP_DEFAULT;

        RecyclerViewImpl(@NonNull Context context) {
            super(context);
        }

        /** RecyclerView.TOUCH_SLOP_DEFAULT or RecyclerView.TOUCH_SLOP_PAGING, as last set. */
        public int getScrollingTouchSlop() {
            return mScrollingTouchSlop;
        }

        @Override
        public void setScrollingTouchSlop(int slopConstant) {
            super.setScrollingTouchSlop(slopConstant);
            mScrollingTouchSlop = slopConstant == TOUCH_SLOP_PAGING ? TOUCH_SLOP_PAGING : TOUCH_SLOP_DEFAULT;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            return isUserInputEnabled() && super.onInterceptTouchEvent(e);
        }
    }

    /** Lays out offscreenPageLimit extra pages on each side when a limit is set. */
    private class LinearLayoutManagerImpl extends LinearLayoutManager {
        LinearLayoutManagerImpl(Context context) {
            super(context, RecyclerView.HORIZONTAL, false);
        }

        @Override
        protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
            int limit = getOffscreenPageLimit();
            if (limit == OFFSCREEN_PAGE_LIMIT_DEFAULT) {
                super.calculateExtraLayoutSpace(state, extraLayoutSpace);
                return;
            }
            int pageSize = getOrientation() == ORIENTATION_VERTICAL
                    ? mRecyclerView.getHeight() - mRecyclerView.getPaddingTop() - mRecyclerView.getPaddingBottom()
                    : mRecyclerView.getWidth() - mRecyclerView.getPaddingLeft() - mRecyclerView.getPaddingRight();
            int extra = pageSize * limit;
            extraLayoutSpace[0] = extra;
            extraLayoutSpace[1] = extra;
        }
    }
}
