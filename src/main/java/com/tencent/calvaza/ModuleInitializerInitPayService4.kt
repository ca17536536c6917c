/*
 * Starts a bookshelf preload on a background scheduler and discards its result.
 */
package com.tencent.calvaza

import com.tencent.calvaza.book.PreloadManager
import com.tencent.calvaza.scheduler.WRSchedulers

internal fun initPreloadBookShelf() {
    // With a null handler, errors are dropped and the stream completes empty; without this, an
    // error reaching subscribe() with no error callback would be rethrown as
    // OnErrorNotImplementedException.
    PreloadManager.preloadBookShelf().subscribeOn(WRSchedulers.background()).onErrorResumeNext(
        ModuleInitializerSubscribeOnError<Any, Boolean>(null)
    ).subscribe()
}
