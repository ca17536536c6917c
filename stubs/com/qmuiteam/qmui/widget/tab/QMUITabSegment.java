// Stand-in for QMUI's QMUITabSegment (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.tab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tab segment that can follow a ViewPager: paging selects the tab and selecting a tab pages.
 * K(pager, useAdapterTitle) is the short name of setupWithViewPager.
 */
public class QMUITabSegment extends QMUIBasicTabSegment {
    /** The listener under this class's name too, as Kotlin callers spell it (QMUITabSegment.OnTabSelectedListener). */
    public interface OnTabSelectedListener extends QMUIBasicTabSegment.OnTabSelectedListener {}

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageListener;
    private OnTabSelectedListener mPagerSelectListener;

    public QMUITabSegment(Context context) { this(context, null); }
    public QMUITabSegment(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUITabSegment(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setupWithViewPager(ViewPager viewPager) { setupWithViewPager(viewPager, true); }

    public void setupWithViewPager(ViewPager viewPager, boolean useAdapterTitle) {
        if (mViewPager != null && mPageListener != null) mViewPager.removeOnPageChangeListener(mPageListener);
        if (mPagerSelectListener != null) removeOnTabSelectedListener(mPagerSelectListener);
        mViewPager = viewPager;
        if (viewPager == null) return;
        PagerAdapter adapter = viewPager.getAdapter();
        if (useAdapterTitle && adapter != null) {
            reset();
            for (int i = 0; i < adapter.getCount(); i++) {
                CharSequence title = adapter.getPageTitle(i);
                addTab(tabBuilder().setText(title == null ? "" : title).build(getContext()));
            }
        }
        notifyDataChanged();
        // Only page selection is followed, so the indicator stays put while a page is being
        // dragged and later adapter changes don't rebuild the tabs, unlike QMUI, which tracks the
        // scroll offset and can refresh the tabs from the adapter.
        mPageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                if (position != getSelectedIndex()) selectTab(position, false, false);
            }
        };
        viewPager.addOnPageChangeListener(mPageListener);
        mPagerSelectListener = new OnTabSelectedListener() {
            @Override public void onTabSelected(int index) { if (mViewPager != null && mViewPager.getCurrentItem() != index) mViewPager.setCurrentItem(index, false); }
            @Override public void onTabUnselected(int index) { }
            @Override public void onTabReselected(int index) { }
            @Override public void onDoubleTap(int index) { }
        };
        addOnTabSelectedListener(mPagerSelectListener);
        int current = viewPager.getCurrentItem();
        if (current >= 0 && current < getTabCount()) selectTab(current, true, false);
    }

    public void K(ViewPager viewPager, boolean useAdapterTitle) { setupWithViewPager(viewPager, useAdapterTitle); }
}
