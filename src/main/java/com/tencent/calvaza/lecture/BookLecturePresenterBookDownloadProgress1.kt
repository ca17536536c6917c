/*
 * Fetches the OfflineBook for bookId from the OfflineService given by WRKotlinService, passing 3
 * as the second argument. It runs on whatever thread executes the Callable, and any exception
 * propagates to that caller.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineService
import java.util.concurrent.Callable

internal class BookDownloadCallable internal constructor(private val bookId: String) : Callable<OfflineBook?> {
    @Throws(Exception::class)
    override fun call(): OfflineBook? {
        return WRKotlinService.of(OfflineService::class.java).getOfflineBook(bookId, 3)
    }
}
