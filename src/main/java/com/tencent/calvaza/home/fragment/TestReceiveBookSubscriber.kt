/*
 * Reacts to a receive result without reading its value: it scrolls to the book at a fixed index in
 * the current shelf list, hides the reflux notification and toasts success.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.util.Toasts

import rx.Subscriber

class TestReceiveBookSubscriber(private val controller: ShelfController) : Subscriber<Boolean?>() {

    override fun onError(throwable: Throwable) {
        Toasts.s("领取失败，请重试")
    }

    override fun onNext(b: Boolean?) {
        val homeShelf = controller.mHomeShelf
        // When no shelf is loaded or its list is empty, nothing on screen changes.
        if (homeShelf != null && homeShelf.bookList.isNotEmpty()) {
            controller.scrollToBook(homeShelf.bookList[5].bookId, 0)
            controller.mBookShelfView.hideRefluxNotification()
            Toasts.s("领取成功")
        }
    }

    override fun onCompleted() {
    }
}
