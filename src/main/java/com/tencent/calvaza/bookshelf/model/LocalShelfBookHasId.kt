/*
 * Keeps only shelf entries whose bookId is neither null nor empty.
 */
package com.tencent.calvaza.bookshelf.model

import rx.functions.Func1

object LocalShelfBookHasId : Func1<ShelfBook, Boolean> {
    override fun call(shelfBook: ShelfBook): Boolean {
        return !shelfBook.bookId.isNullOrEmpty()
    }
}
