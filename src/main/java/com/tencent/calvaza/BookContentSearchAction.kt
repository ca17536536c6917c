/*
 * Exposes the local in-book content search as a four-argument function value.
 */
package com.tencent.calvaza

import com.tencent.calvaza.book.ContentSearchLocalService
import com.tencent.calvaza.bookservice.model.ContentSearchResultListInterface
import kotlin.jvm.functions.Function4
import rx.Observable

object BookContentSearchAction : Function4<String, String, Int, Int, Observable<ContentSearchResultListInterface>> {
    override fun invoke(
        bookId: String,
        keyword: String,
        extraFeature: Int,
        maxIndex: Int
    ): Observable<ContentSearchResultListInterface> {
        // The book id, keyword, extra feature flag and max index pass through unchanged and in
        // order, and this object adds no filtering or threading of its own.
        return ContentSearchLocalService.contentSearch(bookId, keyword, extraFeature, maxIndex)
    }
}
