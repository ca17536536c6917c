/*
 * Logs the value addSecretBook emitted for one book id at debug level; a false value is logged the
 * same way.
 */
package com.tencent.calvaza.bookshelf.model

import android.util.Log

import com.tencent.calvaza.util.WRLog

import rx.functions.Action1

internal class AddSecretSuccessLog(
        private val parent: AddBooksToShelfResult, private val bookId: String)
    : Action1<Boolean> {
    override fun call(result: Boolean) {
        WRLog.log(Log.DEBUG, parent.service.TAG, "book:$bookId addSecret result:$result")
    }
}
