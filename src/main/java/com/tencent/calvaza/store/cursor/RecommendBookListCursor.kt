/*
 * Reads a recommend banner's books from a Cursor that StoreService queries by banner type,
 * building one BookIntegration per row on demand. More can be loaded while a cursor exists and
 * holds fewer rows than the banner's totalCount; for example, 20 rows with a total of 50 allows
 * loading.
 */
package com.tencent.calvaza.store.cursor

import android.database.Cursor
import com.tencent.calvaza.model.domain.RecommendBanner
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.store.model.StoreService

class RecommendBookListCursor(private val mRecommendBanner: RecommendBanner) :
        AbstractListCursor<BookIntegration>() {

    override fun queryCanLoadMore(): Boolean {
        return cursor != null && count < mRecommendBanner.totalCount
    }

    override fun queryCursor(): Cursor {
        return WRKotlinService.of<StoreService>()
                .getRecommendBannerBooksCursor(mRecommendBanner.type)
    }

    override fun getItem(i: Int): BookIntegration? {
        // Returns null when no cursor is open or i is out of range, and returns a new object on
        // each call.
        if (cursor?.moveToPosition(i) == true) {
            val bookIntegration = BookIntegration()
            bookIntegration.convertFrom(cursor)
            return bookIntegration
        }
        return null
    }
}
