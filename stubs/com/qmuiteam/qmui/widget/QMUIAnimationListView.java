// Stand-in for QMUI's QMUIAnimationListView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A ListView (the animated data changes of the original are plain notifications here). */
public class QMUIAnimationListView extends ListView {
    public QMUIAnimationListView(Context context) { super(context); }
    public QMUIAnimationListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public QMUIAnimationListView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
    public QMUIAnimationListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); }

    /** Changes the list's data through its adapter; the list is told of the change afterwards. */
    public interface Manipulator<T extends ListAdapter> {
        void manipulate(T adapter);
    }

    /** The adapter the caller set, unwrapped from the header/footer wrapper. */
    private ListAdapter realAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /**
     * Runs the change on the adapter, then notifies it (the original animates the rows that
     * changed; here the list is redrawn at once).
     */
    @SuppressWarnings("unchecked")
    public <T extends ListAdapter> void manipulate(Manipulator<T> manipulator) {
        manipulateWithoutAnimation(manipulator);
    }

    /** Runs the change on the adapter and notifies it, with no animation. */
    @SuppressWarnings("unchecked")
    public <T extends ListAdapter> void manipulateWithoutAnimation(Manipulator<T> manipulator) {
        ListAdapter adapter = realAdapter();
        if (adapter == null) {
            return;
        }
        manipulator.manipulate((T) adapter);
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
