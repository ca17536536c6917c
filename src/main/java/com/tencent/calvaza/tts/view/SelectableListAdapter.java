/*
 * A list adapter of strings with one highlighted row. setData stores the list and clamps the
 * wanted index into range. setCurrentIndex refreshes the list, and getView renders each row with
 * its selected state.
 */
package com.tencent.calvaza.tts.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.tencent.calvaza.ui.R;

import java.util.List;

public class SelectableListAdapter extends BaseAdapter {
    protected List<String> mData;
    protected int mCurrentIndex = -1;

    @Override
    public int getCount() {
        return mData != null? mData.size(): 0;
    }

    @Override
    public String getItem(int i) {
        return mData != null? mData.get(i): null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup viewGroup) {
        View itemView = contentView;
        if (itemView == null) {
            // New rows get the fixed dialog item height, while recycled views keep theirs.
            itemView = new BookLectureDialogSelectableItemView(viewGroup.getContext());
            itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewGroup.getResources().getDimensionPixelSize(
                    R.dimen.dialog_list_item_height)));
        }
        ((BookLectureDialogSelectableItemView)itemView).render(getItem(i), i == mCurrentIndex);
        return itemView;
    }

    public void setCurrentIndex(int currentIndex) {
        // Indexes at or past the list size are ignored, and the previous selection stays.
        if (mData != null && currentIndex < mData.size()) {
            mCurrentIndex = currentIndex;
            notifyDataSetChanged();
        }
    }

    public void setData(List<String> data, int currentIndex) {
        mData = data;
        // Clamps into [0, size-1]. For example, with size 3, index 5 gives 2 and index -4 gives 0.
        // An empty list gives 0, which setCurrentIndex ignores because 0 is not below size 0.
        setCurrentIndex(Math.max(Math.min(currentIndex, data.size() - 1), 0));
    }
}
