/*
 * Holds the chosen categories and column count so that the popup's single lazy item can render
 * them through BookStorePopupSection.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.tencent.calvaza.model.domain.Category

internal class BookStoreCategoryPopupItem(
    private val categories: List<Category>,
    private val columnCount: Int,
    private val onCategoryClick: (Category) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        BookStorePopupSection(categories, columnCount, onCategoryClick)
    }
}
