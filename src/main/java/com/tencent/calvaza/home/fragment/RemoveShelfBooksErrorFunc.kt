/*
 * Logs a shelf removal error at debug level and returns false in place of a result.
 */
package com.tencent.calvaza.home.fragment

import android.util.Log

import com.tencent.calvaza.util.WRLog

import rx.functions.Func1

internal object RemoveShelfBooksErrorFunc : Func1<Throwable, Boolean> {
    override fun call(e: Throwable): Boolean {
        WRLog.log(Log.DEBUG, ShelfController.TAG, "error on delete shelf:" + e)
        return false
    }
}
