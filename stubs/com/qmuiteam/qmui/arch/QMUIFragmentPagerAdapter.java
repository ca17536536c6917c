// Stand-in for QMUI's QMUIFragmentPagerAdapter (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.arch;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** Pager adapter whose pages are QMUIFragments made by createFragment. */
public abstract class QMUIFragmentPagerAdapter extends FragmentPagerAdapter {
    public QMUIFragmentPagerAdapter(FragmentManager fm) { super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT); }

    public abstract QMUIFragment createFragment(int position);

    @Override
    public Fragment getItem(int position) { return createFragment(position); }

    /** The page fragments the pager holds now, by position. */
    private final SparseArray<Object> mLivePages = new SparseArray<>();

    /** Visits a page fragment; returning true stops the walk. */
    public interface Action {
        boolean call(Object item);
    }

    /** Walks the page fragments the pager holds now, in position order, until the action returns true. */
    public void each(@NonNull Action action) {
        for (int i = 0; i < mLivePages.size(); i++) {
            if (action.call(mLivePages.valueAt(i))) {
                return;
            }
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        mLivePages.put(position, item);
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mLivePages.get(position) == object) mLivePages.remove(position);
        super.destroyItem(container, position, object);
    }
}
