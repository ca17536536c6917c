/*
 * Maps a Boolean to an offline download action for shelf books and lecture books. True sends
 * checkNeedTip's byte count through OfflineSizeCheckFunc and then OfflineBooksRequestFunc, and
 * false calls stopOfflineBooks.
 */
package com.tencent.calvaza.home.fragment

import com.google.common.collect.ai
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineService

import rx.Observable
import rx.functions.Func1

internal class OfflineBooksFunc(private val controller: ShelfController, private val books: List<ShelfBook>?, private val lectureBooks: List<ShelfBook>?) : Func1<Boolean, Observable<Boolean>> {
    override fun call(b: Boolean): Observable<Boolean> {
        return if (b) {
            // Null lists become empty lists, and b is passed on as the open flag, so that flag is
            // always true in this branch.
            WRKotlinService.of(OfflineService::class.java).checkNeedTip(ai.i(books.orEmpty()), lectureBooks.orEmpty(), false)
                    .flatMap(OfflineSizeCheckFunc(controller)).flatMap(OfflineBooksRequestFunc(books, lectureBooks, b))
        } else WRKotlinService.of(OfflineService::class.java).stopOfflineBooks(books.orEmpty(), lectureBooks.orEmpty())
    }
}
