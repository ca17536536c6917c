// Stand-in for QMUI's QMUISectionDiffCallback (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.section;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares the old and new sections of a sticky-section list. Subclasses may add custom rows
 * (rows that are neither a header nor an item, e.g. a footer) before or after the section list
 * through the IndexGenerationInfo they are given.
 */
public class QMUISectionDiffCallback<H, T> {
    private final List<QMUISection<H, T>> mLastData;
    private final List<QMUISection<H, T>> mCurrentData;

    public QMUISectionDiffCallback(List<QMUISection<H, T>> lastData, List<QMUISection<H, T>> currentData) {
        mLastData = lastData == null ? new ArrayList<>() : lastData;
        mCurrentData = currentData == null ? new ArrayList<>() : currentData;
    }

    public List<QMUISection<H, T>> getLastData() { return mLastData; }
    public List<QMUISection<H, T>> getCurrentData() { return mCurrentData; }

    /** Custom rows to put before the sections. */
    protected void onGenerateCustomIndexBeforeSectionList(IndexGenerationInfo generationInfo, List<QMUISection<H, T>> list) { }

    /** Custom rows to put after the sections. */
    protected void onGenerateCustomIndexAfterSectionList(IndexGenerationInfo generationInfo, List<QMUISection<H, T>> list) { }

    /** The custom rows of the new data, in order: those before the sections, then those after. */
    IndexGenerationInfo generateCustomRows() {
        IndexGenerationInfo before = new IndexGenerationInfo();
        onGenerateCustomIndexBeforeSectionList(before, mCurrentData);
        IndexGenerationInfo after = new IndexGenerationInfo();
        onGenerateCustomIndexAfterSectionList(after, mCurrentData);
        before.mAfter.addAll(after.mBefore);
        before.mAfter.addAll(after.mAfter);
        return before;
    }

    /**
     * Collects custom rows: each is a section index (-1 for none) and a custom item index, which
     * the adapter hands back to getCustomItemViewType and onBindCustomItem.
     */
    public static class IndexGenerationInfo {
        final List<int[]> mBefore = new ArrayList<>();
        final List<int[]> mAfter = new ArrayList<>();

        public void appendCustomIndex(int sectionIndex, int customItemIndex) {
            mBefore.add(new int[]{sectionIndex, customItemIndex});
        }

        public void appendWholeListCustomIndex(int customItemIndex) {
            appendCustomIndex(-1, customItemIndex);
        }
    }
}
