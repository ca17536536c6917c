/*
 * ContinuedReadTimeLimit option that adds only its display label, 3600秒.
 */
package com.tencent.calvaza.book.feature

class ReadTimeLimit3600: ContinuedReadTimeLimit {

    override fun toString(): String {
        return "3600秒"
    }
}
