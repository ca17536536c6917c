/*
 * Starts a fire-and-forget bookshelf preload as a no-argument function.
 */
package com.tencent.calvaza

import com.tencent.calvaza.book.PreloadManager
import com.tencent.calvaza.scheduler.WRSchedulers

object ModuleInitializerInitShelfService2 : () -> Unit {
    override fun invoke() {
        // The preload runs on the background scheduler, and its errors are swallowed because the
        // handler, given null, just ends the stream empty.
        PreloadManager.preloadBookShelf().subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(ShelfServiceOnErrorFunc<Nothing, Any?>(null))
                .subscribe()
    }
}
