package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.lazy.LazyListScope

import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.storeservice.model.BookStoreBanner

private class BookStoreCategoryPopupContent(
    private val banners: List<BookStoreBanner>,
    private val columnCount: Int,
    private val onCategoryClick: (Category) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Only the first banner that gives a non-empty list is shown, and later banners are
        // ignored. With no banners, or only empty ones, the result is an empty list.
        val categories =
            banners.map {
                // A banner of type 40/41 holding a single category shows that category's sublist
                val categories =
                    if (it.categories.size == 1 &&
                        (it.categories.first().sublist?.size ?: 0) > 0 &&
                        (it.type == 41 || it.type == 40)
                    ) {
                        // The !! holds because the condition above checked that sublist has more
                        // than zero entries.
                        it.categories.first().sublist!!
                    } else {
                        it.categories
                    }
                categories
            }.firstOrNull { !it.isEmpty() } ?: emptyList()

        // When there is nothing to show, no item is added.
        if (categories.isNotEmpty()) {
            lazyColumn.item {
                BookStoreCategoryPopupItem(categories, columnCount, onCategoryClick).apply { Content() }
            }
        }
    }
}
