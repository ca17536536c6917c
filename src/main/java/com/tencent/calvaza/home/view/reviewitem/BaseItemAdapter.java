package com.tencent.calvaza.home.view.reviewitem;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.calvaza.review.model.ReviewWithExtra;

import java.util.List;

/**
 * One kind of rows of a LineListComplexAdapter. The list asks each item adapter in turn whether it
 * can handle a review, and the first that can turns the review into rows (getItemDataList) and
 * draws them. Each adapter owns the view types from its start index on, getViewTypeCount of them.
 */
public abstract class BaseItemAdapter {
    protected BaseArgumentHolder mHolder;
    protected int mViewTypeStartIndex;

    public BaseItemAdapter(BaseArgumentHolder holder, int viewTypeStartIndex) {
        mHolder = holder;
        mViewTypeStartIndex = viewTypeStartIndex;
    }

    public abstract boolean canHandle(ReviewWithExtra data);

    public abstract List<? extends BaseItemInfo> getItemDataList(ReviewWithExtra data, int indexOfData);

    /** The number of rows [data] makes: by default as many as getItemDataList gives. */
    public int getCount(ReviewWithExtra data) {
        List<? extends BaseItemInfo> list = getItemDataList(data, 0);
        return list == null ? 0 : list.size();
    }

    public abstract int getViewTypeCount();

    public abstract View getView(View convertView, ViewGroup parent, int listViewItemPosition,
                                 LineListComplexAdapter parentAdapter, BaseItemInfo itemInfo);
}
