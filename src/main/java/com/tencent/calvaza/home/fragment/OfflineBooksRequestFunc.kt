/*
 * Turns the offline type chosen upstream into the download request for the given books and lecture
 * books.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineService

import rx.Observable
import rx.functions.Func1

internal class OfflineBooksRequestFunc(private val books: List<ShelfBook>?, private val lectureBooks: List<ShelfBook>?, private val open: Boolean) : Func1<OfflineService.OfflineType, Observable<Boolean>> {
    override fun call(type: OfflineService.OfflineType): Observable<Boolean> {
        // A forbidden type emits no Boolean and just completes, so no download is started.
        return if (type == OfflineService.OfflineType.FORBIDDEN_OFFLINE) {
            Observable.empty()
        } else {
            // The mobile flag is true only for OFFLINE_IN_MOBILE, so OFFLINE_IN_WIFI passes false.
            WRKotlinService.of(OfflineService::class.java).offlineBooks(books.orEmpty(), lectureBooks.orEmpty(), emptyList(), open, type == OfflineService.OfflineType.OFFLINE_IN_MOBILE)
        }
    }
}
