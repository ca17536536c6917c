/*
 * Handles a failed review-list load by switching the fragment to its error view and logging the
 * throwable at error level.
 */
package com.tencent.calvaza.fm.fragment

import android.util.Log
import com.tencent.calvaza.util.WRLog

internal class ReviewListErrorHandler(private val fragment: BaseFMFragment) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        fragment.showError()
        WRLog.log(Log.ERROR, fragment.TAG, "onLoadReviewListError", e)
    }
}
