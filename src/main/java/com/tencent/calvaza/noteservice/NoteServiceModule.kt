/*
 * Holds two callbacks supplied by the host as module-wide state; init replaces the no-op defaults,
 * so any code that reads them before init gets an empty string or nothing.
 */
package com.tencent.calvaza.noteservice

object NoteServiceModule {

    internal var sqlBookBriefItems: () -> String = { "" }
    internal var bookMarkCountAction: (bookId: String, itemCount: Int) -> Unit = { _, _ -> }

    /**
     * module 中需要提供的初始化参数
     */
    fun init(
        sqlBookBriefItems: () -> String,
        bookMarkCountAction: (bookId: String, itemCount: Int) -> Unit
    ) {
        this.sqlBookBriefItems = sqlBookBriefItems
        this.bookMarkCountAction = bookMarkCountAction
    }
}
