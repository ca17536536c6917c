/*
 * Takes a loaded HomeShelf, stores it on the controller and then renders it, so mHomeShelf matches
 * the view; errors are only logged and change neither.
 */
package com.tencent.calvaza.home.fragment

import android.util.Log

import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.util.WRLog

import rx.Subscriber

class RefreshLocalDataSubscriber(private val controller: ShelfController) : Subscriber<HomeShelf>() {
    override fun onCompleted() {
    }
    override fun onError(throwable: Throwable) {
        WRLog.log(Log.ERROR, ShelfController.TAG,"Shelf refreshLocalData error:", throwable)
    }
    override fun onNext(shelf: HomeShelf) {
        controller.mHomeShelf = shelf
        controller.mBookShelfView.render(shelf)
    }
}
