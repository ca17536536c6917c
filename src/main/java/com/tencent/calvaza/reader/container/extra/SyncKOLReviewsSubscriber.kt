package com.tencent.calvaza.reader.container.extra

import android.util.Log
import com.tencent.calvaza.review.model.domain.ReviewListResult
import com.tencent.calvaza.util.WRLog
import rx.Subscriber

/**
 * Ends a sync of a chapter's featured-reader reviews: when the server sent changes, the chapter's
 * list is read again from the database. A failed sync is only logged.
 */
internal class SyncKOLReviewsSubscriber(private val kolReviewActionImp: KOLReviewActionImp,
                                        private val chapterUid: Int) : Subscriber<ReviewListResult>() {

    override fun onNext(result: ReviewListResult) {
        if (result.isDataChanged) {
            kolReviewActionImp.refreshKOLReview(chapterUid)
        }
    }

    override fun onCompleted() {
    }

    override fun onError(e: Throwable) {
        WRLog.log(Log.ERROR, KOLReviewActionImp.TAG, "syncKOLReviews failed, chapterUid: $chapterUid", e)
    }
}
