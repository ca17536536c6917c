/*
 * Action run with an unfollow result. Only when the result succeeded does it build a timeline
 * sync, with any error replaced by an empty stream. It then passes that observable to a.a.
 */
package com.tencent.calvaza.profile.fragment

import com.tencent.calvaza.home.LightReadFeed.model.LightTimeLineService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import d.a.a.a.a
import rx.Observable
import rx.functions.Action1

object UnFollowUserSyncAction : Action1<BooleanResult> {
    override fun call(booleanResult: BooleanResult) {
        if (booleanResult.isSuccess) {
            a.a(WRKotlinService.of(LightTimeLineService::class.java).syncTimeline()
                    .onErrorResumeNext(Observable.empty()))
        }
    }
}
