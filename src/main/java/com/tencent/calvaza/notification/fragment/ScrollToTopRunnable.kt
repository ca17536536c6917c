/*
 * Smoothly scrolls the fragment's notification list to its first item, reaching the fragment
 * through the top bar listener.
 */
package com.tencent.calvaza.notification.fragment

internal class ScrollToTopRunnable(private val listener: TopBarClickListener) : Runnable {
    override fun run() {
        listener.fragment.mNotificationListView.smoothScrollToPosition(0)
    }

}
