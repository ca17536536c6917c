/*
 * Reloads a book's pay time when its BookExtra carries a zero timestamp; otherwise it emits the
 * given extra unchanged.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.BookExtra

import rx.Observable
import rx.functions.Func1

internal class BookPayTimeFunc(val service: BookService, val bookId: String) : Func1<BookExtra?, Observable<BookExtra?>> {

    override fun call(t: BookExtra?): Observable<BookExtra?> {
        // The fetch runs only when time is present and is exactly 0 ms; a null extra or a null
        // time passes straight through.
        if (t?.time != null && t.time.time == 0L) {
            return service.getBooksPayTime(bookId).flatMap(BookPayTimeListFunc(this))
        }
        return Observable.just(t)
    }
}
