// Stand-in for QMUI's older QMUITabSegment in com.qmuiteam.qmui.widget (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The older tab segment: tabs ({@link e}) with their own colours and extra views (a badge beside the title),
 * a text size, default colours, a typeface provider, an optional indicator, and ViewPager following. Built
 * on the newer segment's row, selection and listener plumbing.
 */
public class QMUITabSegment extends com.qmuiteam.qmui.widget.tab.QMUITabSegment {
    /** Selection listener of the older segment. */
    public interface c_2 {
        void onTabSelected(int index);
        void onTabUnselected(int index);
        void onTabReselected(int index);
        void onDoubleTap(int index);
    }

    /** Tab click listener. */
    public interface b_2 {
        void onTabClick(int index);
    }

    /** Typeface provider for the tab titles. */
    public interface h {
        boolean isNormalTabBold();
        boolean isSelectedTabBold();
        Typeface getTypeface();
    }

    /** One tab: its text, its own colours (or the segment's) and extra views placed in its item. bF(view) adds one. */
    public static class e {
        CharSequence text;
        int normalColor = Integer.MIN_VALUE;
        int selectedColor = Integer.MIN_VALUE;
        final List<View> customViews = new ArrayList<>();

        public e(CharSequence text) { this.text = text; }
        public CharSequence getText() { return text; }
        public void setText(CharSequence text) { this.text = text; }
        public void setTextColor(int normalColor, int selectedColor) { this.normalColor = normalColor; this.selectedColor = selectedColor; }
        public void addCustomView(View view) { if (view != null && !customViews.contains(view)) customViews.add(view); }
        public void bF(View view) { addCustomView(view); }
        public List<View> getCustomViews() { return customViews; }
    }

    private final List<e> mOldTabs = new ArrayList<>();
    private final List<RelativeLayout> mItems = new ArrayList<>();
    private int mTabTextSize;
    private int mDefaultNormalColor = 0xFF666666;
    private int mDefaultSelectedColor = Color.BLACK;
    private boolean mHasIndicator = true;
    private boolean mIndicatorWidthAdjustContent = true;
    private h mTypefaceProvider;
    private b_2 mTabClickListener;
    private ViewPager mPager;

    public QMUITabSegment(Context context) { this(context, null); }
    public QMUITabSegment(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    /**
     * This stub ignores attrs and defStyleAttr, so any indicator, text size or colour set in XML
     * has no effect and only the setters below change them; QMUI's older QMUITabSegment reads
     * these from its styleable attributes when constructed.
     */
    public QMUITabSegment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
        updateIndicator();
        super.addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override public void onTabSelected(int index) { refreshItems(); }
            @Override public void onTabUnselected(int index) { }
            @Override public void onTabReselected(int index) { }
            @Override public void onDoubleTap(int index) { }
        });
    }

    private void updateIndicator() {
        int height = (int) (2 * getResources().getDisplayMetrics().density);
        setIndicator(mHasIndicator ? new QMUITabIndicator(height, false, mIndicatorWidthAdjustContent) : null);
    }

    public void setTabTextSize(int size) { mTabTextSize = size; refreshItems(); }
    public void setDefaultNormalColor(int color) { mDefaultNormalColor = color; refreshItems(); }
    public void setDefaultSelectedColor(int color) { mDefaultSelectedColor = color; refreshItems(); }
    public void setHasIndicator(boolean hasIndicator) { mHasIndicator = hasIndicator; updateIndicator(); }
    public void setIndicatorWidthAdjustContent(boolean adjust) { mIndicatorWidthAdjustContent = adjust; updateIndicator(); }
    public void setTypefaceProvider(h provider) { mTypefaceProvider = provider; refreshItems(); }
    public void setOnTabClickListener(b_2 listener) { mTabClickListener = listener; }

    public void addOnTabSelectedListener(final c_2 listener) {
        super.addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override public void onTabSelected(int index) { listener.onTabSelected(index); }
            @Override public void onTabUnselected(int index) { listener.onTabUnselected(index); }
            @Override public void onTabReselected(int index) { listener.onTabReselected(index); }
            @Override public void onDoubleTap(int index) { listener.onDoubleTap(index); }
        });
    }

    public QMUITabSegment addTab(e tab) { mOldTabs.add(tab); return this; }

    public e getOldTab(int index) { return index >= 0 && index < mOldTabs.size() ? mOldTabs.get(index) : null; }

    @Override
    public void reset() {
        super.reset();
        mOldTabs.clear();
        mItems.clear();
    }

    public void select(int index) { selectTab(index); }

    @Override
    public void notifyDataChanged() {
        mContainer.removeAllViews();
        mItems.clear();
        mTabViews.clear();
        mTabs.clear();
        int titleId = getResources().getIdentifier("qmui_tab_segment_item_id", "id", getContext().getPackageName());
        if (titleId == 0) titleId = View.generateViewId();
        for (int i = 0; i < mOldTabs.size(); i++) {
            final int index = i;
            e tab = mOldTabs.get(i);
            RelativeLayout item = new RelativeLayout(getContext());
            TextView title = new TextView(getContext());
            title.setId(titleId);
            title.setSingleLine(true);
            title.setText(tab.text);
            RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            item.addView(title, tlp);
            for (View custom : tab.customViews) {
                if (custom.getParent() instanceof ViewGroup) ((ViewGroup) custom.getParent()).removeView(custom);
                item.addView(custom);
            }
            item.setOnClickListener(v -> {
                if (mTabClickListener != null) mTabClickListener.onTabClick(index);
                selectTab(index);
            });
            mItems.add(item);
            mContainer.addView(item, new android.widget.LinearLayout.LayoutParams(
                    getMode() == MODE_FIXED ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, getMode() == MODE_FIXED ? 1f : 0f));
        }
        if (mCurrentSelectedIndex >= mOldTabs.size()) mCurrentSelectedIndex = -1;
        refreshItems();
        if (mCurrentSelectedIndex == -1 && !mOldTabs.isEmpty()) selectTab(0);
    }

    @Override
    public int getTabCount() { return mOldTabs.size(); }

    @Override
    public void selectTab(int index, boolean noAnimation, boolean fromTabClick) {
        if (index < 0 || index >= mOldTabs.size()) return;
        if (mItems.size() != mOldTabs.size()) notifyDataChanged();
        super.selectTabIndex(index);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager, boolean useAdapterTitle) {
        mPager = viewPager;
        if (useAdapterTitle && viewPager != null && viewPager.getAdapter() != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            mOldTabs.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                CharSequence t = adapter.getPageTitle(i);
                mOldTabs.add(new e(t == null ? "" : t));
            }
        }
        super.setupWithViewPager(viewPager, false);
    }

    private void refreshItems() {
        for (int i = 0; i < mItems.size(); i++) {
            e tab = mOldTabs.get(i);
            TextView title = (TextView) mItems.get(i).getChildAt(0);
            boolean selected = i == mCurrentSelectedIndex;
            int normal = tab.normalColor != Integer.MIN_VALUE ? tab.normalColor : mDefaultNormalColor;
            int sel = tab.selectedColor != Integer.MIN_VALUE ? tab.selectedColor : mDefaultSelectedColor;
            title.setTextColor(selected ? sel : normal);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
            Typeface tf = mTypefaceProvider != null ? mTypefaceProvider.getTypeface() : null;
            boolean bold = mTypefaceProvider != null && (selected ? mTypefaceProvider.isSelectedTabBold() : mTypefaceProvider.isNormalTabBold());
            title.setTypeface(tf, bold ? Typeface.BOLD : Typeface.NORMAL);
            mItems.get(i).setSelected(selected);
        }
        invalidate();
    }

    @Override
    protected View selectedViewForIndicator(int index) {
        if (index < 0 || index >= mItems.size()) return null;
        return mIndicatorWidthAdjustContent ? mItems.get(index).getChildAt(0) : mItems.get(index);
    }

    @Override
    protected int selectedColorForIndicator(int index) {
        e tab = getOldTab(index);
        return tab != null && tab.selectedColor != Integer.MIN_VALUE ? tab.selectedColor : mDefaultSelectedColor;
    }
}
