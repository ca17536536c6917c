/*
 * Logs a failed addSecretBook call for one lecture id; the message text matches the book version.
 */
package com.tencent.calvaza.bookshelf.model

import android.util.Log

import com.tencent.calvaza.util.WRLog

import rx.functions.Action1

internal class LectureAddSecretErrorLog(private val parent: AddBooksToShelfResult,
                                private val bookId: String) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        WRLog.log(Log.DEBUG, parent.service.TAG, "book:$bookId addSecret failed", throwable)
    }
}
