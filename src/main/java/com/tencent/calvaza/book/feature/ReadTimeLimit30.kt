/*
 * ContinuedReadTimeLimit option that adds only its display label, 30秒.
 */
package com.tencent.calvaza.book.feature

class ReadTimeLimit30: ContinuedReadTimeLimit {

    override fun toString(): String {
        return "30秒"
    }
}
