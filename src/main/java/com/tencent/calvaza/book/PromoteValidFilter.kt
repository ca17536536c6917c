/*
 * Rejects only promotes whose bookStatus is 4; null promotes pass through to the saver.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.domain.BookPromote

import rx.functions.Func1

internal object PromoteValidFilter : Func1<BookPromote?, Boolean> {
    override fun call(promote: BookPromote?): Boolean {
        return promote == null || promote.bookStatus != 4
    }

}
