/*
 * Carries one batch of shelf data: books, their progress, the empty and index id lists, and the
 * batch flags. Batches are merged with the plus operator.
 */
package com.tencent.calvaza.shelfservice.domain

import com.tencent.calvaza.kvDomain.generate.ShelfIndexIdInfo
import com.tencent.calvaza.shelfservice.model.ShelfBook

class ShelfDataInfoList {
    var books: List<ShelfBook> = emptyList()
    var bookProgress: List<ReadProgress> = emptyList()
    var emptyInfoIds = listOf<ShelfIndexIdInfo>()
    var firstExecute = false
    var lastExecute = false
    var indexIdList = listOf<ShelfIndexIdInfo>()
    fun isEmpty() = books.isEmpty()
    var isBreakpoint = false
    fun bookSize() = books.size

    /**
     * Builds a new list and leaves both operands unchanged. The book, progress and empty-id lists
     * are concatenated in order, and each of the three flags is true only when both sides are
     * true. The index list comes from this when it is non-empty, otherwise from the argument.
     */
    operator fun plus(list: ShelfDataInfoList): ShelfDataInfoList {
        val bookList = this.books + list.books
        val progresses = this.bookProgress + list.bookProgress
        val emptys = this.emptyInfoIds + list.emptyInfoIds
        val firstExecute = this.firstExecute && list.firstExecute
        val lastExecute = this.lastExecute && list.lastExecute
        val index = when {
            this.indexIdList.isEmpty() -> {
                list.indexIdList
            }
            else -> this.indexIdList
        }
        val breakpoint = this.isBreakpoint && list.isBreakpoint
        return ShelfDataInfoList().also {
            it.books = bookList
            it.bookProgress = progresses
            it.emptyInfoIds = emptys
            it.firstExecute = firstExecute
            it.lastExecute = lastExecute
            it.indexIdList = index
            it.isBreakpoint = breakpoint
        }
    }
}
