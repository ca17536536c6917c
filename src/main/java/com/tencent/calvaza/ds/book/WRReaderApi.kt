/*
 * Refreshes a book's reading progress by calling the report service's syncProgress and suspending
 * on waitingForLastValue.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.utils.waitingForLastValue
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reportservice.model.ReportService
import kotlinx.coroutines.withTimeout

object WRReaderApi : ReaderApi {
    override suspend fun refreshProgress(bookId: String) {
        // If the call takes longer than 5000 ms, TimeoutCancellationException is thrown to the
        // caller.
        withTimeout(5000) {
            WRKotlinService.of(ReportService::class.java).syncProgress(bookId, true).waitingForLastValue()
        }
    }
}
