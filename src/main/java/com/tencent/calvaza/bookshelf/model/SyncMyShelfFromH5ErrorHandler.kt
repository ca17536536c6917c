/*
 * Logs any error from syncing the shelf from H5 and maps it to false.
 */
package com.tencent.calvaza.bookshelf.model

import android.util.Log
import rx.functions.Func1

internal object SyncMyShelfFromH5ErrorHandler : Func1<Throwable, Boolean> {
    override fun call(throwable: Throwable): Boolean {
        Log.e("mxd h5", "Error syncMyShelfFromH5: " + throwable.toString())
        return false
    }
}
