/*
 * Pairs a received Book with an error code and message; success depends only on errmsg being
 * empty, not on errCode.
 */
package com.tencent.calvaza.cosService.domain

import com.tencent.calvaza.model.domain.Book

class ReceiveResult {

    var bookInfo: Book? = null
    var errCode = 0
    var errmsg: String = ""

    val success: Boolean
        get() {
            return errmsg.length == 0
        }
}
