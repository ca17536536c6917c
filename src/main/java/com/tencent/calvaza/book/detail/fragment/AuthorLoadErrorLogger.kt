/*
 * Passed a Throwable, logs "loadUser error" with it through WRLog.assertLog under the fragment's
 * tag.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.util.WRLog

internal object AuthorLoadErrorLogger: (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        WRLog.assertLog(BookDetailLightReadFragment.TAG, "loadUser error", throwable)
    }
}
