package com.tencent.calvaza

/**
 * Returns null when ReaderSQLiteStorage has no shared instance.
 */
internal object LastReadProgressProvider : (String) -> com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo? {
    override fun invoke(bookId: String): com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo? = com.tencent.calvaza.storage.ReaderSQLiteStorage.sharedInstance()?.getLastRead(bookId)
}
