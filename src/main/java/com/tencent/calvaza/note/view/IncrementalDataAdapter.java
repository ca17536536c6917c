/*
 * A base list adapter whose whole data list is swapped through setDataList. Every row reports id 0
 * and one shared view type. Subclasses supply getView, and the adapter also exposes a switch that
 * pauses image loading.
 */
package com.tencent.calvaza.note.view;

import android.content.Context;
import android.widget.BaseAdapter;

import com.google.common.collect.Lists;
import com.tencent.calvaza.imgloader.WRImgLoader;

import java.util.List;

public abstract class IncrementalDataAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * A per-instance empty list stands in for null, so getCount and getItem need no null checks.
     */
    private final List<T> EMPTY_DATA = Lists.newArrayList();
    protected List<T> mDataList;

    public IncrementalDataAdapter(Context mContext) {
        this.mContext = mContext;
        mDataList = EMPTY_DATA;
    }

    /**
     * IncrementalDataListView calls this with true during a fling and with false otherwise.
     */
    public void blockImageFetch(boolean block) {
        WRImgLoader.INSTANCE.blockImgLoader(mContext, block);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * The list is kept by reference, not copied, so the caller must call notifyDataSetChanged
     * afterward, as IncrementalDataListView.render does.
     */
    public void setDataList(List<T> dataList) {
        if (null == dataList) {
            mDataList = EMPTY_DATA;
        } else {
            mDataList = dataList;
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
