/*
 * Logs the book id and asks the controller to scroll to that book with the given type.
 */
package com.tencent.calvaza.home.fragment

import android.util.Log

internal class ScrollToBookRunnable(private val controller: ShelfController, private val bookId: String?, private val type: Int) : Runnable {
    override fun run() {
        // bookId must be non-null, because the !! throws before scrollToBook is reached.
        Log.d(ShelfController.TAG, "handleBundle bookId:" + bookId!!)
        controller.scrollToBook(bookId, type)
    }
}
