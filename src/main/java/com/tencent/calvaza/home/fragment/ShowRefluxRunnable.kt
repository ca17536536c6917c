/*
 * Calls the controller's showRefluxNotificationIfNeeded when run.
 */
package com.tencent.calvaza.home.fragment

internal class ShowRefluxRunnable(private val controller: ShelfController) : Runnable {
    override fun run() {
        controller.showRefluxNotificationIfNeeded()
    }
}
