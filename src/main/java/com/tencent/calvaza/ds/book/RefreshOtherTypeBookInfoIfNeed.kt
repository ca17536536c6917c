/*
 * Refreshes the has-other-type book info, and logs and swallows any error.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.logger

suspend fun refreshOtherTypeBookInfoIfNeed() {
    try {
        BookService.refreshHasOtherTypeBookInfo()
    } catch (e: Throwable) {
        logger.warn("ReadBookService", "refreshOtherTypeBookInfoIfNeed: failed", e)
    }
}
