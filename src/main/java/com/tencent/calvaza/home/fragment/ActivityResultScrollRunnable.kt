/*
 * Scrolls the controller's book shelf view to the top when run, passing false to scrollTop.
 */
package com.tencent.calvaza.home.fragment

internal class ActivityResultScrollRunnable(private val controller: ShelfController) : Runnable {
    override fun run() {
        controller.mBookShelfView.scrollTop(false)
    }
}
