/*
 * Builds the click handler for a book in the guess-you-like section. It sets isRefreshing,
 * launches the post-click refresh in the given scope, passes the clicked book to onBookClick and
 * logs a recommend-book click action.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.runtime.MutableState
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import com.tencent.wrbus.pb.WrEinkActionOuterClass
import com.tencent.wrbus.pb.WrEinkActionSceneOuterClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The logged index is one-based, so index 2 logs "index=3". The logged id and hints come from the
 * captured book, not from the lambda's argument. Hints are logged only when that book is a
 * BookIntegration.
 */
fun bookStoreGuessYouLikeBookClick(
    isRefreshing: MutableIsRefreshing,
    scope: CoroutineScope,
    onBookClick: ((Book) -> Unit),
    index: Int,
    book: Book,
    bookIntegrations: BookStoreBanner,
    recommendBooks: MutableState<List<BookIntegration>>,
) = { it: Book ->
    isRefreshing.value = true
    scope.launch {
        // This runs alongside onBookClick and the log call. The refresh coroutine, not this
        // handler, sets isRefreshing back to false.
        bookStoreGuessYouLikeClickRefresh(bookIntegrations, recommendBooks, isRefreshing, index)
    }
    onBookClick(it)
    WRBusCollect.logAction(
        WrEinkActionSceneOuterClass.WrEinkActionScene.eink_action_discover,
        WrEinkActionOuterClass.WrEinkAction.eink_action_click_recommend_book,
        "index=${index+1}",
        book.bookId ?: "",
        (book as? BookIntegration)?.hints ?: "",
        true
    )
}
