/*
 * Refreshes the guess-you-like list after a book click. The delete task runs on the IO dispatcher
 * and sets the shared BooleanRef when it refetched the whole recommendation list. The displayed
 * list is then rebuilt from the banner. After a full refetch the fresh list replaces the old one.
 * Otherwise, books already on screen keep their slots and new books fill the vacated ones. Errors
 * are logged, and isRefreshing is cleared on both paths.
 */
package com.tencent.calvaza.store.fragment

import android.util.Log
import androidx.compose.runtime.MutableState
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import com.tencent.calvaza.util.WRLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun bookStoreGuessYouLikeClickRefresh(
    bookIntegrations: BookStoreBanner,
    recommendBooks: MutableState<List<BookIntegration>>,
    isRefreshing: MutableIsRefreshing,
    index: Int,
) {
    try {
        val totalRefresh = Ref.BooleanRef()
        withContext(Dispatchers.IO) {
            bookStoreGuessYouLikeDeleteTask(recommendBooks, index, bookIntegrations, totalRefresh)
        }
        val renderBookList = getRenderBookListFromBanner(bookIntegrations)
        if (totalRefresh.element) {
            recommendBooks.value = renderBookList
        } else {
            // 确保点击时的位置稳定
            val newList = ArrayList<BookIntegration>()
            try {
                val recommendBookList = recommendBooks.value
                // Splits the fresh list into books already displayed (true) and new ones (false).
                val splitList = renderBookList.groupBy { recommendBookList.any { rb -> rb.bookId == it.bookId }}
                val same = splitList[true]
                val diff = splitList[false]
                var diffIndex = 0
                // For example, shown [A,B,C] with fresh [A,D,C,E] gives [A,D,C]. A and C stay put,
                // D takes B's slot and E is left out. A vacated slot with no new book left is
                // dropped, so the list can shrink.
                for (rb in recommendBookList) {
                    val nb = diff?.getOrNull(diffIndex)
                    val sameb = same?.firstOrNull { it.bookId == rb.bookId }
                    if (sameb != null) {
                        newList.add(sameb)
                    } else {
                        if (nb != null) {
                            newList.add(nb)
                            diffIndex ++
                        }
                    }
                }
            } catch (e: Throwable) {
                // If the merge throws, the fresh list is used in its own order.
                newList.clear()
                newList.addAll(renderBookList)
            }
            recommendBooks.value = newList
        }
    } catch (error: Throwable) {
        WRLog.log(
            Log.ERROR,
            "BookStoreSectionGuessYouLike",
            "refresh after click book error",
            error,
        )
    }
    // Reached both on success and after a logged error.
    isRefreshing.value = false
}
