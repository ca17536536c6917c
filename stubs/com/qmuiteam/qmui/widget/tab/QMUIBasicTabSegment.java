// Stand-in for QMUI's QMUIBasicTabSegment (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs (fixed: equal widths filling the row; scrollable: natural widths with a gap), one selected
 * at a time, with an optional indicator under the selected tab. Selecting tells the listeners (selected,
 * unselected, reselected). Short names kept by the callers: C() = tabBuilder, l(tab) = addTab,
 * s() = notifyDataChanged.
 */
public class QMUIBasicTabSegment extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
        void onTabUnselected(int index);
        void onTabReselected(int index);
        void onDoubleTap(int index);
    }

    /** Tab click: return true to consume the click (the tab is then not selected). */
    public interface c_2 {
        boolean onTabClick(QMUITabView view, int position);
    }

    public interface TabBuilderUpdater {
        void update(QMUITabBuilder builder);
    }

    protected final LinearLayout mContainer;
    protected final List<QMUITab> mTabs = new ArrayList<>();
    protected final List<QMUITabView> mTabViews = new ArrayList<>();
    private final List<OnTabSelectedListener> mSelectedListeners = new ArrayList<>();
    private c_2 mOnTabClickListener;
    private QMUITabBuilder mTabBuilder = new QMUITabBuilder();
    private QMUITabIndicator mIndicator;
    protected int mCurrentSelectedIndex = -1;
    private int mMode = MODE_FIXED;
    private int mItemSpaceInScrollMode;
    private long mLastClickTime;
    private int mLastClickIndex = -1;

    public QMUIBasicTabSegment(Context context) { this(context, null); }
    public QMUIBasicTabSegment(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIBasicTabSegment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mItemSpaceInScrollMode = (int) (16 * context.getResources().getDisplayMetrics().density);
    }

    public QMUITabBuilder tabBuilder() { return new QMUITabBuilder(mTabBuilder); }
    public QMUITabBuilder C() { return tabBuilder(); }

    public void updateParentTabBuilder(TabBuilderUpdater updater) { if (updater != null) updater.update(mTabBuilder); }

    public void setDefaultTextSize(int normalTextSize, int selectedTextSize) { mTabBuilder.setTextSize(normalTextSize, selectedTextSize); }

    public QMUIBasicTabSegment addTab(QMUITab tab) { mTabs.add(tab); return this; }
    public QMUIBasicTabSegment l(QMUITab tab) { return addTab(tab); }

    public QMUITab getTab(int index) { return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null; }
    public int getTabCount() { return mTabs.size(); }

    public void updateTabText(int index, String text) {
        QMUITab tab = getTab(index);
        if (tab == null) return;
        tab.text = text;
        if (index < mTabViews.size()) mTabViews.get(index).bind(tab);
    }

    public void replaceTab(int index, QMUITab tab) {
        if (index < 0 || index >= mTabs.size()) return;
        mTabs.set(index, tab);
        notifyDataChanged();
    }

    public void reset() {
        mTabs.clear();
        mTabViews.clear();
        mContainer.removeAllViews();
        mCurrentSelectedIndex = -1;
    }

    public void setMode(int mode) { if (mMode != mode) { mMode = mode; layoutTabs(); } }
    public int getMode() { return mMode; }
    public void setItemSpaceInScrollMode(int space) { mItemSpaceInScrollMode = space; layoutTabs(); }
    public void setIndicator(QMUITabIndicator indicator) { mIndicator = indicator; invalidate(); }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) { if (!mSelectedListeners.contains(listener)) mSelectedListeners.add(listener); }
    public void removeOnTabSelectedListener(OnTabSelectedListener listener) { mSelectedListeners.remove(listener); }
    public void clearOnTabSelectedListeners() { mSelectedListeners.clear(); }
    public void setOnTabClickListener(c_2 listener) { mOnTabClickListener = listener; }

    public int getSelectedIndex() { return mCurrentSelectedIndex; }

    /** Rebuilds the tab views from the tabs added so far. */
    public void notifyDataChanged() {
        mContainer.removeAllViews();
        mTabViews.clear();
        for (int i = 0; i < mTabs.size(); i++) {
            final int index = i;
            QMUITabView view = new QMUITabView(getContext());
            view.bind(mTabs.get(i));
            view.updateSelected(i == mCurrentSelectedIndex);
            view.setOnClickListener(v -> onTabClicked((QMUITabView) v, index));
            mTabViews.add(view);
            mContainer.addView(view);
        }
        layoutTabs();
        if (mCurrentSelectedIndex >= mTabs.size()) mCurrentSelectedIndex = -1;
        if (mCurrentSelectedIndex == -1 && !mTabs.isEmpty()) selectTab(0, false, false);
    }

    public void s() { notifyDataChanged(); }

    private void layoutTabs() {
        for (int i = 0; i < mTabViews.size(); i++) {
            LinearLayout.LayoutParams lp;
            if (mMode == MODE_FIXED) {
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            } else {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (i > 0) lp.leftMargin = mItemSpaceInScrollMode;
            }
            mTabViews.get(i).setLayoutParams(lp);
        }
        setFillViewport(mMode == MODE_FIXED);
        requestLayout();
        invalidate();
    }

    private void onTabClicked(QMUITabView view, int index) {
        if (mOnTabClickListener != null && mOnTabClickListener.onTabClick(view, index)) return;
        long now = android.os.SystemClock.uptimeMillis();
        boolean doubleTap = index == mLastClickIndex && now - mLastClickTime < 300;
        mLastClickTime = now;
        mLastClickIndex = index;
        if (doubleTap && index == mCurrentSelectedIndex) {
            for (OnTabSelectedListener l : new ArrayList<>(mSelectedListeners)) l.onDoubleTap(index);
            return;
        }
        selectTab(index, false, true);
    }

    public void selectTab(int index) { selectTab(index, false, false); }

    /**
     * Both noAnimation and fromTabClick are ignored here, so the switch is always immediate; QMUI
     * instead animates the indicator and the tab styles from the old tab to the new one unless
     * noAnimation is true.
     */
    public void selectTab(int index, boolean noAnimation, boolean fromTabClick) {
        if (index < 0 || index >= mTabs.size()) return;
        if (mTabViews.size() != mTabs.size()) notifyDataChangedKeepSelection();
        selectTabIndex(index);
    }

    /** Marks {@code index} selected and tells the listeners (reselected when it already was). */
    protected void selectTabIndex(int index) {
        int old = mCurrentSelectedIndex;
        if (old == index) {
            for (OnTabSelectedListener l : new ArrayList<>(mSelectedListeners)) l.onTabReselected(index);
            return;
        }
        mCurrentSelectedIndex = index;
        for (int i = 0; i < mTabViews.size(); i++) mTabViews.get(i).updateSelected(i == index);
        if (old >= 0) for (OnTabSelectedListener l : new ArrayList<>(mSelectedListeners)) l.onTabUnselected(old);
        for (OnTabSelectedListener l : new ArrayList<>(mSelectedListeners)) l.onTabSelected(index);
        if (index < mContainer.getChildCount()) {
            final View v = mContainer.getChildAt(index);
            post(() -> { if (v.getLeft() < getScrollX() || v.getRight() > getScrollX() + getWidth()) smoothScrollTo(v.getLeft(), 0); });
        }
        invalidate();
    }

    /** The view the indicator spans for the selected tab. */
    protected View selectedViewForIndicator(int index) {
        return index >= 0 && index < mTabViews.size() ? mTabViews.get(index) : null;
    }

    /** The indicator colour for the selected tab. */
    protected int selectedColorForIndicator(int index) {
        QMUITab tab = getTab(index);
        return tab != null ? tab.selectedColor : 0xFF000000;
    }

    private void notifyDataChangedKeepSelection() {
        int keep = mCurrentSelectedIndex;
        mCurrentSelectedIndex = Math.max(keep, 0);
        notifyDataChanged();
        mCurrentSelectedIndex = keep;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View view = selectedViewForIndicator(mCurrentSelectedIndex);
        if (mIndicator == null || view == null) return;
        int left = 0;
        for (View v = view; v != null && v != mContainer && v != this; v = v.getParent() instanceof View ? (View) v.getParent() : null) left += v.getLeft();
        int width = view.getWidth();
        if (mIndicator.isIndicatorWidthFollowContent() && view instanceof android.widget.TextView) {
            android.widget.TextView tv = (android.widget.TextView) view;
            float textWidth = tv.getPaint().measureText(String.valueOf(tv.getText()));
            left += (int) ((width - textWidth) / 2);
            width = (int) textWidth;
        }
        mIndicator.updateInfo(left, width, selectedColorForIndicator(mCurrentSelectedIndex), 0f);
        mIndicator.draw(this, canvas, getPaddingTop(), getHeight() - getPaddingBottom());
    }
}
