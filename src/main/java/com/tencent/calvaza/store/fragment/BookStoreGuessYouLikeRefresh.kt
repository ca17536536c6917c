/*
 * Runs a manual refresh of the guess-you-like section. The IO task updates server data and reloads
 * the banner. The displayed list is then replaced by the list built from that banner, with no
 * position-keeping merge. On failure it logs the error and shows a network toast only when
 * offline. isRefreshing is cleared on both paths.
 */
package com.tencent.calvaza.store.fragment

import android.util.Log
import androidx.compose.runtime.MutableState
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.weread.qr.R
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun bookStoreGuessYouLikeRefresh(
    recommendBooks: MutableState<List<BookIntegration>>,
    bookStoreBanner: BookStoreBanner,
    isRefreshing: MutableIsRefreshing,
) {
    try {
        withContext(Dispatchers.IO) {
            bookStoreGuessYouLikeIoTask(bookStoreBanner, recommendBooks)
        }
        recommendBooks.value = getRenderBookListFromBanner(bookStoreBanner)
    } catch (error: Throwable) {
        // Other failures are only logged, with no toast.
        if (!NetworkUtil.isNetworkConnected()) {
            Toasts.s(R.string.network_invalid)
        }
        WRLog.log(
            Log.ERROR,
            "BookStoreSectionGuessYouLike",
            "refresh error",
            error,
        )
    }
    isRefreshing.value = false
}
