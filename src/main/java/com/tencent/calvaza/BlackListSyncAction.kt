/*
 * Starts two independent background fetches of block-list data from the network and returns at
 * once, without waiting for either result.
 */
package com.tencent.calvaza

import com.tencent.calvaza.blacklistservice.model.BlackListService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import rx.Observable

object BlackListSyncAction: () -> Unit {
    override fun invoke() {
        // Errors are swallowed by resuming with an empty stream
        WRKotlinService.of(BlackListService::class.java).blackListFromNetwork.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    Observable.empty()
                }
                .subscribe()
        // This stream is subscribed right after the first one, so both fetches run on the
        // background scheduler. A failure in one does not stop the other.
        WRKotlinService.of(BlackListService::class.java).blackMeListFromNetwork.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    Observable.empty()
                }
                .subscribe()
    }
}
