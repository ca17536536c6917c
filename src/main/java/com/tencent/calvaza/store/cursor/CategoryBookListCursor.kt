package com.tencent.calvaza.store.cursor

import android.database.Cursor
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.service.CategoryBookList
import com.tencent.calvaza.store.service.StoreService
import com.tencent.calvaza.storeservice.domain.BookIntegration

/**
 * Reads one category's books from a cursor that StoreService returns. Whether more pages exist
 * comes from the ListInfoService record keyed by this category id.
 */
class CategoryBookListCursor(private val mCategoryId: String) : AbstractListCursor<BookIntegration>() {
    override fun queryCursor(): Cursor {
        return WRKotlinService.of(StoreService::class.java)
                .getCategoryBooksCursor(mCategoryId)
    }

    override fun queryCanLoadMore(): Boolean {
        // With no stored list info, this is false.
        return WRKotlinService.of(ListInfoService::class.java).getListInfo(CategoryBookList.generateListInfoId(mCategoryId))?.hasMore
                ?: false
    }

    override fun getItem(idx: Int): BookIntegration? {
        // Null when there is no cursor or idx is out of range. Each call converts the row into a
        // new object.
        return if (cursor?.moveToPosition(idx) == true) {
            return BookIntegration().apply {
                convertFrom(cursor!!)
            }
        } else {
            null
        }
    }
}
