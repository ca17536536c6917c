// Stand-in for QMUI's QMUISection (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.section;

import java.util.ArrayList;
import java.util.List;

/** A section of a sticky-section list: a header and its items, which can be folded away. */
public class QMUISection<H, T> {
    /** What a header or item must answer for the list to diff old and new data. */
    public interface Model<T> {
        T cloneForDiff();
        boolean isSameItem(T other);
        boolean isSameContent(T other);
    }

    private final H mHeader;
    private final List<T> mItemList;
    private boolean mIsFold;
    private boolean mExistBeforeDataToLoad;
    private boolean mExistAfterDataToLoad;

    public QMUISection(H header, List<T> itemList) { this(header, itemList, false); }

    public QMUISection(H header, List<T> itemList, boolean isFold) {
        mHeader = header;
        mItemList = itemList == null ? new ArrayList<>() : new ArrayList<>(itemList);
        mIsFold = isFold;
    }

    public H getHeader() { return mHeader; }
    public int getItemCount() { return mItemList.size(); }
    public T getItemAt(int index) { return index >= 0 && index < mItemList.size() ? mItemList.get(index) : null; }
    public List<T> getItemList() { return mItemList; }
    public boolean isFold() { return mIsFold; }
    public void setFold(boolean fold) { mIsFold = fold; }
    public boolean isExistBeforeDataToLoad() { return mExistBeforeDataToLoad; }
    public void setExistBeforeDataToLoad(boolean exist) { mExistBeforeDataToLoad = exist; }
    public boolean isExistAfterDataToLoad() { return mExistAfterDataToLoad; }
    public void setExistAfterDataToLoad(boolean exist) { mExistAfterDataToLoad = exist; }
}
