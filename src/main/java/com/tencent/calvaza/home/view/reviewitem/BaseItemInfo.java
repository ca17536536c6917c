package com.tencent.calvaza.home.view.reviewitem;

import com.tencent.calvaza.review.model.ReviewWithExtra;

/**
 * One list row of a LineListComplexAdapter: the review it shows (null for load rows), the item
 * adapter that draws it, its type, and where it stands (the review's index in the data, the row's
 * position among that review's rows). The type is set local to the adapter and read global: the
 * adapter's view type start index plus the local type.
 */
public class BaseItemInfo {
    private final int viewTypeStartIndex;
    private int itemType;
    private BaseItemAdapter itemAdapter;
    private ReviewWithExtra data;
    private int posForItemAdapter;
    private int indexOfData;

    public BaseItemInfo(int viewTypeStartIndex) {
        this.viewTypeStartIndex = viewTypeStartIndex;
    }

    public int getViewTypeStartIndex() {
        return viewTypeStartIndex;
    }

    /** The global view type: the adapter's start index plus the local type set. */
    public int getItemType() {
        return viewTypeStartIndex + itemType;
    }

    /** [itemType] is the type within the item adapter (its ItemViewType ordinal). */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public BaseItemAdapter getItemAdapter() {
        return itemAdapter;
    }

    public void setItemAdapter(BaseItemAdapter itemAdapter) {
        this.itemAdapter = itemAdapter;
    }

    public ReviewWithExtra getData() {
        return data;
    }

    public void setData(ReviewWithExtra data) {
        this.data = data;
    }

    public int getPosForItemAdapter() {
        return posForItemAdapter;
    }

    public void setPosForItemAdapter(int posForItemAdapter) {
        this.posForItemAdapter = posForItemAdapter;
    }

    public int getIndexOfData() {
        return indexOfData;
    }

    public void setIndexOfData(int indexOfData) {
        this.indexOfData = indexOfData;
    }

    private boolean isFirst;
    private boolean isLast;

    /** Whether this is the first row of the list's data; the adapter flags it after building the rows. */
    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * Whether this is the last row of the list's data (the adapter flags it after building the
     * rows); the space row drawn there takes no height.
     */
    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    /**
     * A stable id from the review and the row type; -1 for rows without a review id. Rows of one
     * review and type that repeat (comments) add their own part.
     */
    public long getItemId() {
        if (data == null || data.getReviewId() == null) {
            return -1;
        }
        return (long) data.getReviewId().hashCode() * 31 + getItemType();
    }
}
