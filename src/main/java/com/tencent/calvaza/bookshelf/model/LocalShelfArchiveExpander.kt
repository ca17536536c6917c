/*
 * Expands an archive entry into at most its first 36 books and passes any other entry unchanged;
 * an archive of 50 yields 36.
 */
package com.tencent.calvaza.bookshelf.model

import rx.Observable
import rx.functions.Func1

object LocalShelfArchiveExpander : Func1<ShelfBook, Observable<ShelfBook>> {
    override fun call(shelfBook: ShelfBook): Observable<ShelfBook> {
        return if (shelfBook is HomeShelf.ArchiveBooks) {
            Observable.from(shelfBook.list.take(36))
        } else {
            Observable.just(shelfBook)
        }
    }
}
