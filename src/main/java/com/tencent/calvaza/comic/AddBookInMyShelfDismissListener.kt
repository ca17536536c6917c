/*
 * Whenever the dialog it is attached to is dismissed, it asks the ReaderWatcher watchers to switch
 * the reader back to fullscreen.
 */
package com.tencent.calvaza.comic

import android.content.DialogInterface
import com.tencent.calvaza.book.watcher.ReaderWatcher
import moai.core.watcher.Watchers

internal object AddBookInMyShelfDismissListener: DialogInterface.OnDismissListener{

    override fun onDismiss(dialog: DialogInterface?) {
        Watchers.of(ReaderWatcher::class.java).fullscreen(true)
    }
}
