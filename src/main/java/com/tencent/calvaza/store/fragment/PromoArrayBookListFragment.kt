/*
 * Shows a fixed list of books passed in at construction, with loading at init turned off.
 */
package com.tencent.calvaza.store.fragment

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.ArrayBookListFragment

class PromoArrayBookListFragment(books: List<Book>) : ArrayBookListFragment(books) {
    override fun canLoadDataWhenInit(): Boolean {
        return false
    }
}
