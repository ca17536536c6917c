/*
 * Turns a stream of promotes into Books. It drops those that PromoteValidFilter rejects and saves
 * the rest through BookPromoteSaver, which uses this transformer's service.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.domain.BookPromote
import com.tencent.calvaza.model.domain.Book

import rx.Observable

internal class BookPromoteTransformer(val service: BookService) : Observable.Transformer<BookPromote, Book> {
    override fun call(bookPromoteObservable: Observable<BookPromote>): Observable<Book> {
        return bookPromoteObservable.filter(PromoteValidFilter)
                .map(BookPromoteSaver(this))
    }

}
