/*
 * Subscriber for a chapter-review like or unlike request queued under an offline request id. A
 * successful result deletes the queued request, while an unsuccessful result leaves it queued. An
 * error raises its error count, and any exception thrown while doing so is only logged.
 */
package com.tencent.calvaza.singlereviewservice.model

import android.util.Log
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.offlineresend.OfflineRequests
import com.tencent.calvaza.util.WRLog

import rx.Subscriber

/**
 * @Description: 章评点赞、取消点赞
 */
class DoLikeChapterReviewSubscriber(private val requestId: Int,
                                    private val service: SingleReviewService) : Subscriber<BooleanResult>() {
    override fun onError(e: Throwable) {
        try {
            OfflineRequests.increaseErrorCount(requestId, e)
        } catch (ex: Exception) {
            WRLog.log(Log.ERROR, service.TAG, "LikeReview throw exception in onError : " + ex.message)
        }
    }

    override fun onCompleted() {

    }

    override fun onNext(result: BooleanResult) {
        if (result.isSuccess) {
            OfflineRequests.delete(requestId)
        }
    }
}
