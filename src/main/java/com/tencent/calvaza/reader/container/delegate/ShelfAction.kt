/*
 * Shelf hooks for the reader container; every member has a default body, so implementers override
 * only what they need, and the queries return Int.MIN_VALUE or false.
 */
package com.tencent.calvaza.reader.container.delegate

import android.view.View

interface ShelfAction {
    fun addSecretBook(isSecret: Boolean) {}
    fun addOfflineBook(isOffline: Boolean) {}
    fun addBookInMyShelf(hideStatusBarAfterDismiss: Boolean, refreshCurrentPage: Boolean, pageView: View? = null) {}

    /**
     * @return 当前页书架 icon 显示的章节
     */
    fun getChapterUidWhereAddShelf(): Int { return Int.MIN_VALUE}
    fun isNeedShowAddShelf(): Boolean { return false}
    fun isBookInMyShelf(): Boolean { return false}
}
