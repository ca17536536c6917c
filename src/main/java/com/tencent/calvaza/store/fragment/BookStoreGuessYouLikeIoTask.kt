/*
 * Performs the network side of a manual guess-you-like refresh, called on the IO dispatcher. If
 * fewer than six eligible books exist beyond those shown, it fetches a new recommendation list.
 * Otherwise it deletes every displayed book from the recommendations. In both cases the banner is
 * reloaded afterwards.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.runtime.MutableState
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.service.StoreService
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import com.tencent.calvaza.util.toSuspend

suspend fun bookStoreGuessYouLikeIoTask(
    bookIntegrations: BookStoreBanner,
    recommendBooks: MutableState<List<BookIntegration>>,
) {
    // 排除网文和已下架的书
    val banner = bookIntegrations.bookIntegrations.filterNot {
            item ->
        BookHelper.isNetworkNovel(item) || BookHelper.isSoldOut(item)
    }
    val bookListsSize = recommendBooks.value.size
    // For example, 10 eligible books with 5 shown leaves 5, so a refetch runs. With 11 eligible
    // and 5 shown, 6 remain, so the shown books are deleted instead.
    val shouldRefreshBook = banner.size - bookListsSize < 6
    if (shouldRefreshBook) {
        // 剩余可推荐的数目少于 6 本的话，就重新拉取推荐
        WRKotlinService.of(StoreService::class.java).getGuessYouLike().toSuspend()
    } else {
        // Books without listBookInfo are skipped.
        WRKotlinService.of(StoreService::class.java).deleteItems(recommendBooks.value.mapNotNull { item -> item.listBookInfo }).toSuspend()
    }
    WRKotlinService.of(StoreService::class.java).refreshRecommendBanner(bookIntegrations)
}
