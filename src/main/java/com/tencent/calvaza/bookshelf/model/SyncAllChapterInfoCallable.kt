/*
 * Fetches the current account's shelf book list for preload, passing Int.MAX_VALUE and true. The
 * logged-in vid is read anew on every call, so it follows account switches.
 */
package com.tencent.calvaza.bookshelf.model

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService

import java.util.concurrent.Callable

object SyncAllChapterInfoCallable : Callable<List<Book>> {
    override fun call(): List<Book> {
        return WRKotlinService.of(ShelfService::class.java)
                .getMyShelfBookListForPreload(AccountManager.getInstance().currentLoginAccountVid,
                        Int.MAX_VALUE,
                        true)
    }
}
