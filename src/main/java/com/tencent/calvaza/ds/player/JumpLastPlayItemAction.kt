/*
 * Opens the last played item by parsing its scheme and handing it to the default scheme handler;
 * returns early when there is none.
 */
package com.tencent.calvaza.ds.player

import android.content.Context
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.scheme.SchemeHandler
import kotlinx.coroutines.withContext

internal class JumpLastPlayItemAction(private val context: Context) {


    suspend fun run() {
        val progress = ReactNativePlayerService.getLastPlayItemWithProgress() ?: return
        val scheme = progress.item.parseScheme()
        // Only scheme handling switches to the main dispatcher.
        withContext(dispatcher.main) {
            SchemeHandler.DefaultHandler(context).handleScheme(scheme)
        }
    }
}
