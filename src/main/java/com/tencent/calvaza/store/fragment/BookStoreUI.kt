package com.tencent.calvaza.store.fragment

import android.view.View
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.compose.BookCover
import com.tencent.calvaza.compose.FlexibleListType
import com.tencent.calvaza.compose.ScreenType
import com.tencent.calvaza.compose.disallowScrollAndFling
import com.tencent.calvaza.compose.localScreenSize
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.storeservice.model.BookStoreBanner

/**
 * Converted to pixels once, when the file is first loaded.
 */
private val SIZE40_58 = Covers.Size(QMUIDisplayHelper.dpToPx(40), QMUIDisplayHelper.dpToPx(58))

@Composable
fun BookStoreCoverForCategory(url: String) {
    // Small screens use the smaller 36x52 cover; every other type uses 40x58.
    when (localScreenSize.current.type) {
        ScreenType.Small -> {
            BookCover(url, 36.dp, 52.dp, Covers.Size.Size36_52)
        }
        else -> {
            BookCover(url, 40.dp, 58.dp, SIZE40_58)
        }
    }
}

@Composable
fun BookStoreCoverWithWidthAndHeight(book: Book, width: Dp, height: Dp, size: Covers.Size) {
    BookCover(book, width, height, size)
}

@Composable
fun BookStoreList(
    listState: LazyListState,
    list: List<BookStoreBanner>,
    onCategoryClick: (Category) -> Unit,
    onBookClick: (Book) -> Unit,
    onRightActionClick: (BookStoreBanner) -> Unit,
    onListGloballyPositioned: () -> Unit,
    onAllCategoryClick: (List<BookStoreBanner>, LayoutCoordinates) -> Unit,
    topSearch: @Composable () -> Unit = { },
    userInfo: @Composable () -> Unit = { },
    recentBook: @Composable () -> Unit = { }
) {
    val coroutineScope = rememberCoroutineScope()
    val view = LocalView.current
    val height = localScreenSize.current.height
    // Nothing is composed until the screen height is known; the list is given exactly that height.
    if (height > 0.dp) {
        // Ranges exclude the end: 101..199 here, 1001..1099 below. Banners of any type not matched
        // by these filters are never shown.
        val categoryItems = list.filter { it.type in 101 until 200 }
        val leftPlusItems = list.filter { it.type == 12 || it.type == 40 || it.type == 41 }
        val orderItems = list.filter { it.type == 23 || it.type in 1001 until 1100 }
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .disallowScrollAndFling { // 禁用滑动和惯性滑动，按滑动方向整页翻动
                    // Negative speed pages down, positive pages up; zero does nothing.
                    val speedY = it
                    if (speedY < 0) {
                        FlexibleListType.pageDown(listState, coroutineScope, view.dip(20))
                    } else if (speedY > 0) {
                        FlexibleListType.pageUp(listState, coroutineScope) { }
                    }
                }
                .onGloballyPositioned(remember(onListGloballyPositioned) {
                    { _: LayoutCoordinates ->
                        onListGloballyPositioned()
                    }
                }),
            state = listState
        ) {
            item(key = "top_part") {
                BookStoreListTopPart(topSearch = topSearch, userInfo = userInfo, recentBook = recentBook)
            }
            // The whole list and the index are passed so the section can tell whether it is the
            // last one.
            repeat(orderItems.size) {
                val banner = orderItems[it]
                // Lazy item keys must be unique, so two banners with the same name and type (e.g.
                // "Hot_23") would clash.
                val key = banner.name.plus("_").plus(banner.type)
                item(key = key) {
                    BookStoreListSection(
                        list = orderItems,
                        index = it,
                        onBookClick = onBookClick,
                        onRightActionClick = onRightActionClick)
                }
            }
            val key = "book_store_category"
            item(key = key) {
                BookStoreListCategories(categoryItems, leftPlusItems, onCategoryClick, onAllCategoryClick)
            }
        }
    }
}

@Composable
private fun BookStoreListSection(list: List<BookStoreBanner>, index: Int,
                                 onBookClick: (Book) -> Unit, onRightActionClick: (BookStoreBanner) -> Unit) {
    val banner = list[index]
    BookStoreSection(banner, onBookClick, onRightActionClick)
    // The last section gets no spacer or divider; other types get none either.
    if (index != list.size - 1) {
        if (banner.type == SectionTab.TAB_DISCOVER) {
            Spacer(modifier = Modifier.height(8.dp))
        } else if (banner.type == SectionTab.TAB_SHOP ||
            banner.type == SectionTab.TAB_MASK) {
            Divider2()
        }
    }
}

@Composable
private fun BookStoreListCategories(
    categoryList: List<BookStoreBanner>,
    leftPlusList: List<BookStoreBanner>,
    onCategoryClick: (Category) -> Unit,
    onAllCategoryClick: (List<BookStoreBanner>, LayoutCoordinates) -> Unit
) {
    // Null until the first layout pass, so an "all categories" click before that is ignored.
    var coordinate: LayoutCoordinates? by remember {
        mutableStateOf(null)
    }
    BookStoreCategory(categoryList = categoryList,
                      leftPlusItems = leftPlusList,
                      onCategoryClick = { onCategoryClick(it) },
                      onAllCategoryClick = {
                          coordinate?.let {  it ->
                              onAllCategoryClick(leftPlusList, it) }
                      },
                      modifier = Modifier
                          .onGloballyPositioned { it: LayoutCoordinates ->
                              coordinate = it
                          }
    )
    Divider3DP()
}

@Composable
private fun BookStoreListTopPart(topSearch: @Composable () -> Unit, userInfo: @Composable () -> Unit, recentBook: @Composable () -> Unit = { }) {
    topSearch()
    userInfo()
    recentBook()
}
