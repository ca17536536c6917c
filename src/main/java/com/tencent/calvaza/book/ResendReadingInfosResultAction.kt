/*
 * Handles the batch resend result. On success, the reading info for each uploaded body is cleared
 * on a background scheduler. On failure, every bookId is logged at debug level.
 */
package com.tencent.calvaza.book

import android.util.Log
import com.tencent.calvaza.model.domain.BookReadPostBody
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.functions.Action1

/**
 * 批量上传阅读进度的结果处理，成功后清除本地数据。
 *
 */
internal class ResendReadingInfosResultAction( private val outer: ResendReadingInfosFunc,
        private val postBodies: List<BookReadPostBody>
) : Action1<BooleanResult> {
    override fun call(result: BooleanResult) {
        if (result.isSuccess) {
            // The clearing runs in a separate subscription that is not awaited, so call returns
            // before the deletions finish. onErrorResumeNext swaps an upstream error for an empty
            // stream.
            Observable.from(postBodies).subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe(object : Action1<BookReadPostBody> {
                        override fun call(body: BookReadPostBody) {
                            val bookId = body.bookId
                            outer.service.clearReadingInfo(bookId)
                        }
                    })
            // This line is logged right after the clearing is scheduled, not after it completes.
            WRLog.log(Log.DEBUG, outer.service.TAG, "resendOfflineReadingInfos success")
        } else {
            for (body in postBodies) {
                WRLog.log(Log.DEBUG, outer.service.TAG, "resendOfflineReadingInfos failed : " + body.bookId)
            }
        }
    }
}
