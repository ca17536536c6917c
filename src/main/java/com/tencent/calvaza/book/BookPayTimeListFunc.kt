/*
 * Writes the fetched pay-time list into the service's writable database, then re-reads the book's
 * BookExtra. The write must come first, or the read returns the stale row.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.model.BookPayTimeList
import com.tencent.calvaza.model.domain.BookExtra

import rx.Observable
import rx.functions.Func1

internal class BookPayTimeListFunc(private val parent: BookPayTimeFunc) : Func1<BookPayTimeList, Observable<BookExtra?>> {
    override fun call(t: BookPayTimeList): Observable<BookExtra?> {
        t.handleResponse(parent.service.writableDatabase)
        return Observable.just<BookExtra?>(parent.service.getBookExtra(parent.bookId))
    }
}
