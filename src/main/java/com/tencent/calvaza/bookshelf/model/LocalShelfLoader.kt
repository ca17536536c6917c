/*
 * Passes the shelf through unchanged while starting cover loading for its archive on the preload
 * scheduler. The returned shelf does not wait for that work, and its errors are dropped.
 */
package com.tencent.calvaza.bookshelf.model

import com.tencent.calvaza.scheduler.WRSchedulers

import rx.Observable
import rx.functions.Func1

object LocalShelfLoader : Func1<HomeShelf, HomeShelf> {
    override fun call(shelf: HomeShelf): HomeShelf {
        Observable.fromCallable(LocalShelfBooksCallable(shelf))
                .subscribeOn(WRSchedulers.preload())
                .onErrorResumeNext(LocalShelfErrorHandler(null))
                .subscribe()
        return shelf
    }
}
