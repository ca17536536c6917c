/*
 * Flattens a fetched BookInfoList into a stream that emits each BookPromote entry in list order,
 * so each can be handled one at a time.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.domain.BookPromote
import com.tencent.calvaza.book.model.BookInfoList

import rx.Observable
import rx.functions.Func1

internal object NetworkOsvPromoteMapper : Func1<BookInfoList, Observable<BookPromote>> {
    override fun call(bookInfoList: BookInfoList): Observable<BookPromote> {
        return Observable.from(bookInfoList.data)
    }

}
