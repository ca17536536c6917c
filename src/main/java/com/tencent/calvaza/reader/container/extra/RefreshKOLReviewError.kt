package com.tencent.calvaza.reader.container.extra

import android.util.Log
import com.tencent.calvaza.util.WRLog
import rx.functions.Action1

/** Logs a failed read of a chapter's featured-reader reviews; the list keeps what it showed. */
internal class RefreshKOLReviewError : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        WRLog.log(Log.ERROR, KOLReviewActionImp.TAG, "refreshKOLReview failed", throwable)
    }
}
