/*
 * Turns a review that ReviewUIHelper marks as a chapter item into a single chapter-title row for
 * the complex list adapter. canHandle picks those reviews, getItemDataList wraps each one in one
 * BaseItemInfo tagged with this adapter and its data index, and getView builds a
 * ReviewListChapterItemView for that info, passing taps on to the list view's own item click
 * listener.
 */
package com.tencent.calvaza.home.view.reviewitem;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.calvaza.home.view.reviewitem.view.ReviewListChapterItemView;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.review.ReviewUIHelper;
import com.tencent.calvaza.review.model.ReviewWithExtra;

import java.util.ArrayList;
import java.util.List;

public class FakeReviewItemAdapter extends BaseItemAdapter {

    public enum ItemViewType {
        FAKE_CHAPTER_TITLE,
        FAKE_SECTION_TITLE,
        FAKE_SECTION_FOOTER,
        FAKE_BOOK_DETAIL_MP_LIST,
        COUNT
    }


    public FakeReviewItemAdapter(LineListComplexAdapter.ArgumentHolder holder, int viewTypeStartIndex) {
        super(holder, viewTypeStartIndex);
    }

    @Override
    public boolean canHandle(ReviewWithExtra data) {
       return ReviewUIHelper.INSTANCE.isChapterItem(data);

    }

    /**
     * Every review maps to FAKE_CHAPTER_TITLE; the argument is not read.
     */
    private ItemViewType getItemViewType (Review review) {
        return ItemViewType.FAKE_CHAPTER_TITLE;
    }

    @Override
    public int getCount(ReviewWithExtra reviewWithExtra) {
        // One row per chapter item, matching the single entry that getItemDataList returns.
        return 1;
    }

    @Override
    public List<BaseItemInfo> getItemDataList(ReviewWithExtra data, int indexOfData) {
        List<BaseItemInfo> dataList = new ArrayList<>(1);
        BaseItemInfo itemData = new BaseItemInfo(mViewTypeStartIndex);
        itemData.setItemType(getItemViewType(data).ordinal());
        itemData.setItemAdapter(this);
        itemData.setData(data);
        itemData.setPosForItemAdapter(0);
        itemData.setIndexOfData(indexOfData);
        dataList.add(itemData);

        return dataList;
    }

    @Override
    public View getView(View convertView, ViewGroup parent, int position, LineListComplexAdapter parentAdapter, final BaseItemInfo itemData) {
        ReviewWithExtra reviewWithExtra = itemData.getData();
        // A fresh view is built on each call; convertView is not reused.
        View itemView =  new ReviewListChapterItemView(mHolder.getMContext(), reviewWithExtra);
        itemView.setClickable(true);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHolder.getMListView() != null && mHolder.getMListView().getOnItemClickListener() != null) {
                    // Adds the header count so the position matches the list view's own numbering,
                    // e.g. data index 3 with 1 header reports position 4; the id passed is always
                    // 0.
                    mHolder.getMListView().getOnItemClickListener().onItemClick(mHolder.getMListView() , v,
                            itemData.getIndexOfData() + mHolder.getMListView().getHeaderViewsCount(), 0);
                }
            }
        });
        return itemView;
    }

    @Override
    public int getViewTypeCount() {
        // COUNT is the last constant, so its ordinal is the number of real types before it, here
        // 4.
        return ItemViewType.COUNT.ordinal();
    }
}
