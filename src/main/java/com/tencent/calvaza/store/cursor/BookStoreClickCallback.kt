package com.tencent.calvaza.store.cursor

import android.view.View
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.storeservice.model.BookStoreBanner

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
