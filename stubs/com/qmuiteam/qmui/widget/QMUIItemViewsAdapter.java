// Stand-in for QMUI's QMUIItemViewsAdapter (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one child view of a parent per item: setup() makes or reuses a view for each item (createView), binds
 * it (bind) and removes the views no longer needed.
 */
public abstract class QMUIItemViewsAdapter<T, V extends View> {
    private final ViewGroup mParentView;
    private final List<T> mItems = new ArrayList<>();
    private final List<V> mItemViews = new ArrayList<>();

    public QMUIItemViewsAdapter(ViewGroup parentView) { mParentView = parentView; }

    protected abstract V createView(ViewGroup parentView);
    protected abstract void bind(T item, V view, int position);

    public QMUIItemViewsAdapter<T, V> addItem(T item) { mItems.add(item); return this; }
    public void clear() { mItems.clear(); }
    public int getSize() { return mItems.size(); }
    public T getItem(int position) { return position >= 0 && position < mItems.size() ? mItems.get(position) : null; }
    public List<V> getViews() { return mItemViews; }
    public void replaceItem(int position, T item) { if (position >= 0 && position < mItems.size()) mItems.set(position, item); }

    public void setup() {
        int need = mItems.size();
        while (mItemViews.size() > need) {
            V view = mItemViews.remove(mItemViews.size() - 1);
            mParentView.removeView(view);
        }
        while (mItemViews.size() < need) {
            V view = createView(mParentView);
            mParentView.addView(view);
            mItemViews.add(view);
        }
        for (int i = 0; i < need; i++) bind(mItems.get(i), mItemViews.get(i), i);
        mParentView.invalidate();
        mParentView.requestLayout();
    }
}
