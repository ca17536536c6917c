/*
 * Prepares a loaded page of content search results. Each result is tagged with the keyword's
 * length, and the page is appended to earlier results when they are given.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.domain.ContentSearchResult
import com.tencent.calvaza.book.model.ContentSearchResultList

import rx.functions.Func1

internal class ContentSearchLoadMoreMapper(private val keyword: String, private val oldData: MutableList<ContentSearchResult>?) : Func1<ContentSearchResultList?, ContentSearchResultList?> {
    override fun call(contentSearchResultList: ContentSearchResultList?): ContentSearchResultList? {
        // A null list or a null data field yields null.
        if (contentSearchResultList != null && contentSearchResultList.data != null) {
            contentSearchResultList.data?.forEach {
                it.keywordLength = keyword.length
            }
            // oldData is changed in place and becomes the result's data. Any holder of that list
            // therefore sees the new items; without oldData, only the new page is kept.
            oldData?.let {
                it.addAll(contentSearchResultList.data ?: mutableListOf())
                contentSearchResultList.data = it
            }
            return contentSearchResultList
        }
        return null
    }

}
