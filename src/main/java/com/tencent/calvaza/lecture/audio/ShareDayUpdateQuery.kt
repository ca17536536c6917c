/*
 * Ignores the member card it receives and queries the share/reader infinite result. Each emitted
 * result is rewritten: its old day moves to shareDay, and day becomes the count given at
 * construction.
 */
package com.tencent.calvaza.lecture.audio

import com.tencent.calvaza.membership.model.MemberCardInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.InfiniteResult
import com.tencent.calvaza.pay.model.PayService

import rx.Observable
import rx.functions.Action1
import rx.functions.Func1

internal class ShareDayUpdateQuery internal constructor(val day: Int) : Func1<MemberCardInfo, Observable<InfiniteResult>> {

    override fun call(memberCardInfo: MemberCardInfo): Observable<InfiniteResult> {
        return WRKotlinService.of(PayService::class.java)
                .newQueryInfinite("share", "reader").doOnNext(Action1{
            it.shareDay = it.day
            it.day = day })
    }
}
