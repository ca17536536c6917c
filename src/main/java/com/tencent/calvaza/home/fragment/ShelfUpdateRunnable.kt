/*
 * Reloads the shelf's local data, scrolls to the top when the update flag is set, and logs an
 * error if the reload reports failure.
 */
package com.tencent.calvaza.home.fragment

import android.util.Log

import com.tencent.calvaza.util.WRLog

internal class ShelfUpdateRunnable(private val controller: ShelfController, private val updated: Boolean) : Runnable {
    override fun run() {
        val ret = controller.refreshLocalData()
        // The scroll happens even when refreshLocalData returned false.
        if (updated) {
            controller.mBookShelfView.scrollTop(false)
        }
        if (!ret) {
            WRLog.log(Log.ERROR, ShelfController.TAG, "Shelf update refresh failed")
        }
    }
}
