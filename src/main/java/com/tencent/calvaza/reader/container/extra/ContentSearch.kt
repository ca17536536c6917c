/*
 * Content-search hooks whose defaults do nothing: nothing is shown, there is no data, the chapter
 * adapter is null and each page gets a new empty list, so an implementer overrides only what it
 * supports.
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface

interface ContentSearch {

    fun setIsShow(value: Boolean) {}

    fun isShow(): Boolean {
        return false
    }

    fun setData(result: ContentSearchResultInterface) {}

    fun setData(results: List<ContentSearchResultInterface>) {}

    fun resetData() {}

    fun hasData(): Boolean {
        return false
    }

    fun getChapterContentSearch(chapterUid: Int): BaseUIDataAdapter<ContentSearchResultInterface, ContentSearchUIData>? {
        return null
    }

    fun getPageContentSearch(chapterUid: Int, pageNum: Int): MutableList<ContentSearchUIData> {
        return mutableListOf()
    }

}
