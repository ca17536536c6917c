/*
 * Maps a count to an Observable of InfiniteResult. A positive count syncs the member card summary
 * on a background scheduler, observes on the main thread, then flatMaps into ShareDayUpdateQuery
 * carrying that count. Zero or less emits one default InfiniteResult.
 */
package com.tencent.calvaza.lecture.audio

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.InfiniteResult
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.scheduler.WRSchedulers

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1

internal object AutoReceiveMemberShipQuery : Func1<Int, Observable<InfiniteResult>> {

    override fun call(integer: Int?): Observable<InfiniteResult> {
        if(integer!! > 0) {
            // A failed sync completes empty, so the flatMap never runs and nothing is emitted.
            return WRKotlinService.of(PayService::class.java).syncMemberCardSummary("", 0)
                         .subscribeOn(WRSchedulers.background())
                         .observeOn(AndroidSchedulers.mainThread())
                         .onErrorResumeNext(Observable.empty())
                         .flatMap(ShareDayUpdateQuery(integer))
        }
        else {
            return Observable.just(InfiniteResult())
        }
    }
}
