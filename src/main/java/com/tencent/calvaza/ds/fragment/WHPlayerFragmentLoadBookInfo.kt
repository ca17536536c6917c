/*
 * Fetches this book's info from the network and suspends until waitingForLastValue returns. The
 * outcome is only logged.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.utils.waitingForLastValue
import com.tencent.calvaza.network.WRKotlinService

internal suspend fun WHPlayerFragment.loadBookInfo() {
    // 1. 初始化信息
    try {
        val book = WRKotlinService.of(BookService::class.java)
            .getNetworkBookInfoWithExtra(bookId, null)
            .waitingForLastValue()
        logger.info("WHPlayerFragment", "onCreate: load book $bookId")
    } catch (e: Throwable) {
        logger.info("WHPlayerFragment", "onCreate: load book failed $bookId")
    }
}
