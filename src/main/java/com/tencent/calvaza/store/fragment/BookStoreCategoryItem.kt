/*
 * Builds a lazy-list item lambda that lays out one category block in a full-width, top-aligned
 * column, and forwards both banner lists and both click callbacks unchanged to
 * BookStoreSectionCategory.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.storeservice.model.BookStoreBanner

/**
 * The returned lambda has LazyItemScope as its receiver, so it is meant for a lazy list's item
 * builder, and nothing is composed until the list invokes it.
 */
fun bookStoreCategoryItem(
    topBanners: List<BookStoreBanner>,
    categories: List<BookStoreBanner>,
    onCategoryClick: (Category) -> Unit,
    onAllCategoryClick: (List<BookStoreBanner>, LayoutCoordinates) -> Unit
): @Composable LazyItemScope.()->Unit{
    return {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // isLast is fixed to false here, so this block is never marked as the final entry,
            // wherever it sits in the list.
            BookStoreSectionCategory(topBanners = topBanners,
                categories = categories,
                isLast = false,
                onCategoryClick = onCategoryClick,
                onAllCategoryClick = onAllCategoryClick)
        }
    }

}
