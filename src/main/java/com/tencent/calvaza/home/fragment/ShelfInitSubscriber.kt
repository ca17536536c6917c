/*
 * Loads the home shelf at startup. onNext stores the shelf on the controller, and onCompleted
 * renders it or, when it is null or empty, falls back to a network refresh bound to
 * ShelfSubscriber. Errors are only logged, with no render and no fallback.
 */
package com.tencent.calvaza.home.fragment

import android.util.Log

import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.ui.renderkit.RenderListener
import com.tencent.calvaza.util.WRLog

import rx.Subscriber

internal class ShelfInitSubscriber(private val controller: ShelfController) : Subscriber<HomeShelf>() {
    override fun onCompleted() {
        // This reads the value stored by onNext; if no item arrived, whatever the controller
        // already held is used.
        val shelf = controller.mHomeShelf
        if (shelf != null && !shelf.isEmpty) {
            controller.mBookShelfView.render(shelf)
            controller.onDataReady()
        } else {
            // Nothing cached locally, load the shelf from the network
            controller.bindObservable(WRKotlinService.of(ShelfService::class.java).getMyShelf().refreshNW(),
                    controller.ShelfSubscriber(controller.mBookShelfView as RenderListener<HomeShelf>))
        }
    }

    override fun onError(arg0: Throwable) {
        WRLog.log(Log.ERROR, ShelfController.TAG, "Shelf init error:" + arg0)
    }

    override fun onNext(shelf: HomeShelf?) {
        controller.mHomeShelf = shelf
        WRLog.log(Log.DEBUG, ShelfController.TAG, "Shelf init count:" + if (shelf != null) shelf.totalCount else 0)
    }
}
