/*
 * Logs a failed suggestion-book click with its throwable at priority 6 under the fragment's tag.
 */
package com.tencent.calvaza.storeSearch.fragment

import com.tencent.calvaza.util.WRLog

internal class OnSuggestBookFailHandler(private val fragment: SearchFragment): (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        WRLog.log(6, fragment.TAG, "onSuggestBookClick failed",
            throwable
        )
    }
}
