/*
 * Produces the store screen's root content as a composable lambda: a column filling the available
 * size, whose only child is a Box that takes the remaining height through weight, with
 * BookStoreListWithStatus composed inside that Box. Every parameter is captured by the lambda and
 * forwarded untouched, so the caller supplies the list state, view model, click handlers and the
 * three slot composables topSearch, userInfo and recentBook. No state is created or held here, and
 * scroll position lives in the LazyListState that is passed in.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.store.model.StoreViewModel
import com.tencent.calvaza.storeservice.model.BookStoreBanner

fun bookStoreScreenContent(
    listState: LazyListState,
    viewModel: StoreViewModel,
    onCategoryClick: (Category) -> Unit,
    onBookClick: (Book) -> Unit,
    onRightActionClick: (BookStoreBanner) -> Unit,
    onListGloballyPositioned: () -> Unit,
    onAllCategoryClick: (List<BookStoreBanner>, LayoutCoordinates) -> Unit,
    topSearch: @Composable () -> Unit,
    userInfo: @Composable () -> Unit,
    recentBook: @Composable () -> Unit
): @Composable () -> Unit {
    return {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) is only available because the Box is a direct child of the Column; as the
            // sole child, it receives all of the column's height.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // The slot composables are passed as values, not called, so
                // BookStoreListWithStatus decides where and whether they appear.
                BookStoreListWithStatus(
                    listState = listState,
                    viewModel = viewModel,
                    onCategoryClick = onCategoryClick,
                    onBookClick = onBookClick,
                    onRightActionClick = onRightActionClick,
                    onListGloballyPositioned = onListGloballyPositioned,
                    onAllCategoryClick = onAllCategoryClick,
                    topSearch = topSearch,
                    userInfo = userInfo,
                    recentBook = recentBook
                )
            }
        }
    }
}
