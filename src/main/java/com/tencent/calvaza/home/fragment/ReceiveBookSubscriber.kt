/*
 * Handles the result of a book receive request: failures are logged and toasted, and a true result
 * scrolls the shelf to the given book, hides the reflux notification and shows a success toast.
 */
package com.tencent.calvaza.home.fragment

import android.util.Log

import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog

import rx.Subscriber

class ReceiveBookSubscriber(private val controller: ShelfController, private val bookId: String?) : Subscriber<Boolean?>() {
    override fun onError(throwable: Throwable) {
        WRLog.log(Log.ERROR, ShelfController.TAG,"receiveRefluxBook fail:" + throwable)
        Toasts.s("领取失败，请重试")
    }
    override fun onNext(b: Boolean?) {
        WRLog.log(Log.INFO, ShelfController.TAG,"receiveRefluxBook result:" + b!!)
        // A false result changes nothing on screen; only the log line above records it.
        if (b) {
            controller.scrollToBook(bookId, 0)
            controller.mBookShelfView.hideRefluxNotification()
            Toasts.s("领取成功")
        }
    }
    override fun onCompleted() {
    }
}
