/*
 * Passes the paid flag through unchanged, including null.
 */
package com.tencent.calvaza.bookshelf.model

import rx.functions.Func1

internal object UpdateLectureShelfPaidIdentity : Func1<Boolean?, Boolean?> {
    override fun call(isPaid: Boolean?): Boolean? {
        return isPaid
    }
}
