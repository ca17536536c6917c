/*
 * Starts a fire-and-forget timeline sync through LightTimeLineService, subscribed on the
 * background scheduler, with any error turned into an empty stream by
 * SimpleBackgroundSubscribeFallback so the bare subscribe() never receives an error.
 */
package com.tencent.calvaza

import com.tencent.calvaza.lighttimelineservice.model.LightTimeLineService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers

object FollowTimelineSync : () -> Unit {
    override fun invoke() {
        syncTimeline()
    }

    fun syncTimeline() {
        WRKotlinService.of(LightTimeLineService::class.java).syncTimeline()
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(SimpleBackgroundSubscribeFallback<Boolean, Boolean>(null))
                .subscribe()
    }
}
