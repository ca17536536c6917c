/*
 * Post-processing for the batch progress upload. A successful result clears the local reading info
 * for each body's bookId on a background scheduler, and a failed one logs each bookId. In both
 * cases the original result is re-emitted, so the caller's chain continues.
 */
package com.tencent.calvaza.book

import android.util.Log
import com.tencent.calvaza.book.domain.BaseBookReadPostBody
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1

/**
 * 处理批量上报阅读进度的结果
 *
 */
internal class UpdateProgressResultFunc
(private val outer: UpdateProgressFunc, private val postBodiesAfterFilter: List<BaseBookReadPostBody>) : Func1<BooleanResult,
        Observable<BooleanResult>> {
    override fun call(booleanResult: BooleanResult): Observable<BooleanResult> {
        /**
         * 上报成功后清除本地阅读信息
         */
        if (booleanResult.isSuccess) {
            // The clearing starts in its own subscription and is not awaited, so the result below
            // may reach downstream before every entry is cleared.
            Observable.from(postBodiesAfterFilter)
                    .subscribeOn(WRSchedulers.background())
                    // ignore errors
                    .onErrorResumeNext(Observable.empty())
                    .subscribe(object : Action1<BaseBookReadPostBody> {
                        override fun call(body: BaseBookReadPostBody) {
                            val bookId = body.bookId
                            outer.service.clearReadingInfo(bookId)
                        }
                    })
        } else {
            for (body in postBodiesAfterFilter) {
                WRLog.log(Log.DEBUG, outer.service.TAG, "resendOfflineReadingInfos failed :" + body.bookId)
            }
        }
        // The result is passed through unchanged, including a failed one, so downstream still sees
        // isSuccess as false.
        return Observable.just(booleanResult)
    }
}
