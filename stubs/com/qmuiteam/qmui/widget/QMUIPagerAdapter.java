// Stand-in for QMUI's QMUIPagerAdapter (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * A PagerAdapter that makes each page's object once (hydrate), puts it into the container (populate),
 * and takes it out again (destroy) when the pager drops it.
 */
public abstract class QMUIPagerAdapter extends PagerAdapter {
    private final SparseArray<Object> mScrapPages = new SparseArray<>();
    /** The page objects the pager holds now, by position. */
    private final SparseArray<Object> mLivePages = new SparseArray<>();

    /** Visits a page object; returning true stops the walk. */
    public interface Action {
        boolean call(Object item);
    }

    /** Walks the page objects the pager holds now, in position order, until the action returns true. */
    public void each(@NonNull Action action) {
        for (int i = 0; i < mLivePages.size(); i++) {
            if (action.call(mLivePages.valueAt(i))) {
                return;
            }
        }
    }

    @NonNull
    protected abstract Object hydrate(@NonNull ViewGroup container, int position);
    protected abstract void populate(@NonNull ViewGroup container, @NonNull Object item, int position);
    protected abstract void destroy(@NonNull ViewGroup container, int position, @NonNull Object object);

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object item = mScrapPages.get(position);
        if (item == null) item = hydrate(container, position);
        else mScrapPages.remove(position);
        populate(container, item, position);
        mLivePages.put(position, item);
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mLivePages.get(position) == object) mLivePages.remove(position);
        destroy(container, position, object);
    }
}
