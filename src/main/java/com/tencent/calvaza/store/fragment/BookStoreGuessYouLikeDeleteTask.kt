/*
 * Removes the clicked recommendation on the server and reloads the banner. If too few eligible
 * books remain, it also refetches the guess-you-like list first. It runs on the IO dispatcher
 * under the click refresh, which reads totalRefresh to decide between replacing and merging the
 * displayed list.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.runtime.MutableState
import com.tencent.calvaza.ds.collections.SingleList.Companion.toSingleList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.store.service.StoreService
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.util.toSuspend
import kotlin.jvm.internal.Ref

suspend fun bookStoreGuessYouLikeDeleteTask(
    recommendBooks: MutableState<List<BookIntegration>>,
    index: Int,
    bookIntegrations: BookStoreBanner,
    totalRefresh: Ref.BooleanRef,
) {
    // 先删除后，直接刷新列表
    WRKotlinService.of(StoreService::class.java).deleteItems(recommendBooks.value.getOrNull(index)?.listBookInfo?.toSingleList() ?: emptyList()).toSuspend()
    // 排除网文和已下架的书
    val banner = bookIntegrations.bookIntegrations.filterNot { item ->
            BookHelper.isNetworkNovel(item) || BookHelper.isSoldOut(item)
        }
    // Counts eligible books minus the one just deleted. With 6 eligible, 5 remain, which is under
    // 6, so a refetch runs. With 7 eligible, 6 remain and no refetch runs.
    val shouldRefreshBook = banner.size - 1 < 6
    if (shouldRefreshBook) {
        // 剩余可推荐的数目少于 6 本的话，就重新拉取推荐
        WRKotlinService.of(StoreService::class.java).getGuessYouLike().toSuspend()
        // Signals the caller to replace the displayed list rather than merge it.
        totalRefresh.element = true
    }
    WRKotlinService.of(StoreService::class.java).refreshRecommendBanner(bookIntegrations)
}
