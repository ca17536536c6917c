// Stand-in for QMUI's QMUIFragmentPagerAdapter (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.arch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** Pager adapter whose pages are QMUIFragments made by createFragment. */
public abstract class QMUIFragmentPagerAdapter extends FragmentPagerAdapter {
    public QMUIFragmentPagerAdapter(FragmentManager fm) { super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT); }

    public abstract QMUIFragment createFragment(int position);

    @Override
    public Fragment getItem(int position) { return createFragment(position); }
}
