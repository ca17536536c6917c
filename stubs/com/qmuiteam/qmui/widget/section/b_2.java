// Stand-in for QMUI's section class under its minified name b_2 (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.section;

import java.util.List;

/**
 * A section (header and items) as the minified callers name it: built with
 * (header, items, isFold, isLocked, existBeforeDataToLoad, existAfterDataToLoad).
 */
public class b_2<H, T> extends QMUISection<H, T> {
    /** What a header or item answers so the list can diff old and new data (QMUISection.Model). */
    public interface a<T> extends QMUISection.Model<T> {
    }

    private boolean mIsLocked;

    public b_2(H header, List<T> itemList) {
        super(header, itemList);
    }

    public b_2(H header, List<T> itemList, boolean isFold, boolean isLocked,
               boolean existBeforeDataToLoad, boolean existAfterDataToLoad) {
        super(header, itemList, isFold);
        mIsLocked = isLocked;
        setExistBeforeDataToLoad(existBeforeDataToLoad);
        setExistAfterDataToLoad(existAfterDataToLoad);
    }

    /** The header. */
    public H b() { return getHeader(); }

    /** The item at index, or null when out of range. */
    public T a(int index) { return getItemAt(index); }

    /** How many items. */
    public int c() { return getItemCount(); }

    /** Whether the section is folded. */
    public boolean h() { return isFold(); }

    /** Folds or unfolds the section. */
    public void a(boolean fold) { setFold(fold); }

    public boolean isLocked() { return mIsLocked; }

    public void setLocked(boolean locked) { mIsLocked = locked; }
}
