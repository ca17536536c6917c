package com.tencent.calvaza.store.fragment

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.LayoutCoordinates
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.fragment.HomeBottomBarListener
import com.tencent.calvaza.store.model.StoreViewModel
import com.tencent.calvaza.storeservice.model.BookStoreBanner

/**
 * The store list as a home tab shows it (the discover tab): the tab's fragment opens the pages,
 * [onClickCategorySheet] opens the category sheet, [recyclerStateListener] is told when the list
 * is laid out again (so the tab can update its bottom bar), and the three slots are drawn above
 * the store sections: the search bar, the shelf row and the recent reading list.
 */
@Composable
fun <F> BookStoreView(
    storeViewModel: StoreViewModel,
    homeBottomBarListener: F,
    onClickCategorySheet: (List<BookStoreBanner>, LayoutCoordinates) -> Unit,
    recyclerStateListener: () -> Unit,
    bookShelfSearchBar: @Composable () -> Unit = {},
    bookshelfWrapper: @Composable () -> Unit = {},
    readingList: @Composable () -> Unit = {},
) where F : CalvaZaFragment, F : HomeBottomBarListener {
    BookStoreView(
        viewModel = storeViewModel,
        fragment = homeBottomBarListener,
        onAllCategoryClick = onClickCategorySheet,
        onListGloballyPositioned = recyclerStateListener,
        topSearch = bookShelfSearchBar,
        userInfo = bookshelfWrapper,
        recentBook = readingList,
    )
}
