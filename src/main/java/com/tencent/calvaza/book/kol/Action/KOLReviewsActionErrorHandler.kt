/*
 * Logs any error it receives at error level under the KOLReviewsAction tag, without rethrowing it.
 */
package com.tencent.calvaza.book.kol.Action

import android.util.Log
import com.tencent.calvaza.util.WRLog
import rx.functions.Action1

object KOLReviewsActionErrorHandler : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        WRLog.log(Log.ERROR, "KOLReviewsAction", "getKOlReviews failed", throwable)
    }
}
