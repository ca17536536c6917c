/*
 * Logs the throwable's text at error level and answers false, so a failure becomes a plain false
 * value.
 */
package com.tencent.calvaza.bookshelf.model

import android.util.Log

import rx.functions.Func1

object H5BookErrorLog : Func1<Throwable, Boolean> {
    override fun call(errMsg: Throwable): Boolean {
        Log.e("mxd h5", "Error addH5BookToShelf(): " + errMsg.toString())
        return false
    }
}
