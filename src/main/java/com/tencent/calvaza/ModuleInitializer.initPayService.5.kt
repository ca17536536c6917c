package com.tencent.calvaza

import rx.Observable

/**
 * Loads member info and summary on the background scheduler; nothing waits for the result.
 */
internal object PayServiceMemberInfoLoader : () -> Unit {
    override fun invoke() {
        com.tencent.calvaza.network.WRKotlinService.Companion
                .of(com.tencent.calvaza.membercardservice.model.MemberCardService::class.java)
                .loadMemberInfoAndSummary()
                .subscribeOn(com.tencent.calvaza.scheduler.WRSchedulers.background())
                .onErrorResumeNext { error ->
                    (null as ((Throwable) -> Unit)?)?.invoke(error)
                    // On error the chain completes empty, so the bare subscribe() never receives
                    // onError.
                    Observable.empty()
                }.subscribe()
    }
}
