package com.tencent.calvaza.store.fragment

import android.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.tencent.qbar.R
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.compose.SiYuanSongTiHeavyText
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import com.tencent.wrbus.pb.WrEinkActionOuterClass
import com.tencent.wrbus.pb.WrEinkActionSceneOuterClass
import kotlinx.coroutines.launch

// The guess-you-like section of the book store.
// It draws a header row with a title and a refresh button, then the list of recommended books.
@Composable
fun BookStoreSectionGuessYouLike(
    banner: BookStoreBanner,
    isLast: Boolean,
    onBookClick: (book: Book) -> Unit,
) {
    // Keyed on the banner, so a new banner rebuilds the list from it, while a refresh only swaps
    // the state value and keeps the same banner.
    val books = remember(banner) {
        mutableStateOf(getRenderBookListFromBanner(banner))
    }

    // Also keyed on the banner, so a new banner starts with a fresh refresh flag instead of a
    // stuck one.
    val isRefresh = remember(banner) { MutableIsRefreshing() }
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(id = R.dimen.home_tab_horizontal_padding),
                    top = 0.dp,
                    end = dimensionResource(id = R.dimen.home_tab_horizontal_padding),
                    bottom = 0.dp
                )
                .height(60.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The title reads "精选好书" when recommendations are turned off in account settings,
            // otherwise "猜你喜欢".
            SiYuanSongTiHeavyText(
                text = if (AccountSettingManager.getInstance().closeRecommend) "精选好书" else "猜你喜欢",
                modifier = Modifier.weight(1f),
                fontSize = FontSizeManager.toFontSize(24, LocalFontSize.current.toInt()),
                color = Color.BLACK
            )

            BookStoreRefreshButton(
                onClick = {
                    if (isRefresh.value) {
                        // Taps during a running refresh are ignored, so at most one
                        // refreshBookList from this button runs at a time.
                        return@BookStoreRefreshButton
                    }
                    WRBusCollect.logAction(
                        WrEinkActionSceneOuterClass.WrEinkActionScene.eink_action_discover,
                        WrEinkActionOuterClass.WrEinkAction.eink_action_click_recommend_book_change,
                        "",
                        immediately = true
                    )
                    KVLog.EInkLauncher.Bookstore_Chang_Button_Touch.report(
                        banner.type.toString()
                    )
                    isRefresh.value = true
                    coroutineScope.launch {
                        // The flag was set before launching, so a second tap that lands before
                        // this coroutine starts is still rejected. The scope is tied to this
                        // composable and is cancelled when the section leaves composition.
                        refreshBookList(
                            mutableList = books,
                            bookStoreBanner = banner,
                            isRefresh = isRefresh
                        )
                    }
                }
            )
        }
        // One-dp divider with the same horizontal padding as the header, so it lines up with the
        // title.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(id = R.dimen.home_tab_horizontal_padding),
                    top = 0.dp,
                    end = dimensionResource(id = R.dimen.home_tab_horizontal_padding),
                    bottom = 0.dp
                )
                .height(1.dp)
                .background(colorResource(id = R.color.divider))
        )
        // Position is logged 1-based: the first book, index 0, is reported as "index=1". This log
        // call runs each time an item is composed.
        BookStoreSectionList(
            books = books.value,
            item = { index, book ->
                WRBusCollect.logAction(
                    WrEinkActionSceneOuterClass.WrEinkActionScene.eink_action_discover,
                    WrEinkActionOuterClass.WrEinkAction.eink_action_exposure_recommend_book,
                    "index=${index + 1}",
                    book.bookId ?: "",
                    (book as? BookIntegration)?.hints ?: "",
                    true
                )
                BookStoreSectionGuessItem(
                    book = book,
                    onBookClick = {
                        onGuessBookClick(
                            isRefresh,
                            coroutineScope,
                            onBookClick,
                            index,
                            book,
                            banner,
                            books
                        )
                    }
                )
            },
        )
    }
}
