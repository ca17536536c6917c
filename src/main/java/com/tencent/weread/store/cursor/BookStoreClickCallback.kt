package com.tencent.weread.store.cursor

import android.view.View
import com.tencent.weread.model.domain.Book
import com.tencent.weread.model.domain.Category
import com.tencent.weread.storeservice.model.BookStoreBanner

interface BookStoreClickCallback {
    fun onSearchClick(keyword: String?)
    fun onRightActionClick(banner: BookStoreBanner, view: View?)
    fun onCategoriesBannerClick(banner: BookStoreBanner, view: View)
    fun onCategoryClick(category: Category)

    /**
     * Default is a no-op, so implementers may ignore book clicks.
     */
    fun onBookClick(book: Book): Unit {

    }
}
