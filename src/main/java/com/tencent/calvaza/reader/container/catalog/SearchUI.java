package com.tencent.calvaza.reader.container.catalog;

import com.tencent.calvaza.book.domain.ContentSearchResult;

/**
 * One row of the in-book search list (SearchAdapter): a title row (an anchor title heading the
 * results of one chapter section; no result) or a content row holding one search result.
 */
public class SearchUI {
    public int dataType;
    public String chapterTitle;
    public int chapterIdx;
    public ContentSearchResult contentSearchResult;

    public SearchUI(int dataType, String chapterTitle, int chapterIdx, ContentSearchResult contentSearchResult) {
        this.dataType = dataType;
        this.chapterTitle = chapterTitle;
        this.chapterIdx = chapterIdx;
        this.contentSearchResult = contentSearchResult;
    }
}
