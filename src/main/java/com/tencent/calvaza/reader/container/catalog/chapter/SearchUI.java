/*
 * Row model for chapter content search results in a QMUI sectioned list, which copies each item
 * and compares items to work out list changes. Items count as the same row when their search index
 * matches. Their content counts as unchanged when type, chapter index and the search result object
 * are all the same.
 */
package com.tencent.calvaza.reader.container.catalog.chapter;

import com.qmuiteam.qmui.widget.section.QMUISection;
import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface;

public class SearchUI implements QMUISection.Model<SearchUI> {

    public int dataType;
    public String chapterTitle;
    public boolean isLocked;
    public int chapterIdx;
    public ContentSearchResultInterface contentSearchResult;

    public SearchUI(int dataType, String chapterTitle, int chapterIdx, boolean isLocked,
                    ContentSearchResultInterface contentSearchResult) {
        this.dataType = dataType;
        this.chapterTitle = chapterTitle;
        this.isLocked = isLocked;
        this.chapterIdx = chapterIdx;
        this.contentSearchResult = contentSearchResult;
    }

    @Override
    public SearchUI cloneForDiff() {
        try {
            // Object.clone makes a shallow copy, so the copy shares the same search result object;
            // null is returned if cloning is refused.
            return (SearchUI) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public boolean isSameContent(SearchUI newItem) {
        // The search result is compared by reference, and the title and lock flag are not
        // compared, so a change in either alone counts as the same content.
        return dataType == newItem.dataType &&
                chapterIdx == newItem.chapterIdx &&
                contentSearchResult == newItem.contentSearchResult;
    }

    @Override
    public boolean isSameItem(SearchUI newItem) {
        // Both items must have a non-null search result, because its search index alone decides
        // identity.
        return contentSearchResult.getSearchIdx() == newItem.contentSearchResult.getSearchIdx();
    }
}
