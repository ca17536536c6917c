package com.tencent.calvaza

/**
 * Reads BookService.sqlBookBriefItems on each call; no value is cached here.
 */
internal object SqlBookBriefItemsProvider : () -> String {
    override fun invoke(): String = com.tencent.calvaza.bookservice.model.BookService.sqlBookBriefItems
}
