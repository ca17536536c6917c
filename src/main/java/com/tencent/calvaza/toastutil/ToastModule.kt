/*
 * Holds the toast bottom offset as a lambda, read on each toast; init replaces the default of 86dp
 * converted to pixels.
 */
package com.tencent.calvaza.toastutil

import android.content.Context
import com.tencent.calvaza.modulecontext.ModuleContext

object ToastModule {
    internal var bottomPadding: () -> Int = { ModuleContext.app.context.dpToPx(86).toInt() }

    /**
     * Multiplies dp by the display density, for example 86 at density 2.0 gives 172.0 pixels.
     */
    internal fun Context.dpToPx(dp: Int): Float = resources.displayMetrics.density * dp

    fun init(bottomPadding: () -> Int) {
        ToastModule.bottomPadding = bottomPadding
    }
}
