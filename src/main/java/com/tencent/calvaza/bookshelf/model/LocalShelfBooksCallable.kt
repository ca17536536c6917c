/*
 * Loads covers for up to 500 archive entries that have ids, expanding each archive to at most 36
 * books. No scheduler is set, so the walk runs on the calling thread. The first error ends it
 * silently.
 */
package com.tencent.calvaza.bookshelf.model

import java.util.concurrent.Callable

import rx.Observable
import rx.Subscription

class LocalShelfBooksCallable(private val shelf: HomeShelf) : Callable<Subscription> {

    override fun call(): Subscription {
        return Observable.from(shelf.curArchiveBooks.list)
                .filter(LocalShelfBookHasId)
                .take(500)
                .flatMap(LocalShelfArchiveExpander)
                .map(LocalShelfBookCover)
                .onErrorResumeNext(LocalShelfItemErrorHandler(null))
                .subscribe()
    }

}
