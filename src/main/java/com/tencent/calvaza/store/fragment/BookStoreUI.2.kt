package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.R
import com.tencent.calvaza.compose.PageEmpty
import com.tencent.calvaza.compose.PageError
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.store.model.StoreViewModel
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import com.tencent.calvaza.util.LoadState

/**
 * Shows the store list once data exists. Until then it shows the header slots plus a status page.
 */
@Composable
fun BookStoreListWithStatus(
    listState: LazyListState,
    viewModel: StoreViewModel,
    onCategoryClick: (Category) -> Unit,
    onBookClick: (Book) -> Unit,
    onRightActionClick: (BookStoreBanner) -> Unit,
    onListGloballyPositioned: () -> Unit,
    onAllCategoryClick: (List<BookStoreBanner>, LayoutCoordinates) -> Unit,
    topSearch: @Composable () -> Unit = {},
    userInfo: @Composable () -> Unit = {},
    recentBook: @Composable () -> Unit = {}
) {
    val wrappedBooks = viewModel.storeFlow.collectAsState().value
    if (wrappedBooks.data.isNullOrEmpty()) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start

        ) {
            // The header slots are drawn even when there is no data, so search, user info and the
            // recent book stay on screen.
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                topSearch()
                userInfo()
                recentBook()
            }

            // Only a synced state shows the error or empty page. Any other state shows just the
            // header slots, with no placeholder below.
            when (wrappedBooks.state) {
                LoadState.Synced -> {
                    if (wrappedBooks.isError()) {
                        PageError({
                            viewModel.reFetch(false)
                        })
                    } else {
                        PageEmpty()
                    }
                }
                else -> {}
            }
        }
    } else {
        // Data is non-null and non-empty in this branch, because of the check above.
        BookStoreList(
            listState,
            wrappedBooks.data!!,
            onCategoryClick,
            onBookClick,
            onRightActionClick,
            onListGloballyPositioned,
            onAllCategoryClick,
            topSearch,
            userInfo,
            recentBook
        )
    }
}

/**
 * 分类弹窗部分
 */
@Composable
fun BookStorePopupSection(
    categories: List<Category>,
    columnCount: Int,
    onCategoryClick: (Category) -> Unit
) {
    // Ceiling division of the category count by the column count, so a partial last row still gets
    // drawn. For example, 10 categories in 4 columns give 2 + 1 = 3 rows, and 8 give exactly 2.
    // columnCount must be positive, since zero throws ArithmeticException.
    val rowCount = categories.size / columnCount + if (categories.size % columnCount <= 0) 0 else 1
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        for (rowIndex in 0 until rowCount) {
            BookStoreCategoryPopupRow(
                rowIndex = rowIndex,
                columnCount = columnCount,
                categories = categories,
                onCategoryClick = onCategoryClick
            )
        }
    }
}

/**
 * 刷新按钮
 */
@Composable
fun BookStoreRefreshButton(
    onClick: () -> Unit
) {
    BookStoreRightButton(
        showTextAfterAnimated = true,
        onClick = onClick,
        iconContent = {
            Icon(
                painter = painterResource(id = R.drawable.icon_reader_refresh),
                contentDescription = null
            )
        }
    )
}
