/*
 * Turns a download size in bytes into a single emitted offline type. A size of zero or less gives
 * OFFLINE_IN_WIFI, and a size at or above the threshold needs a network connection and the user's
 * answer to a tip dialog.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRSchedulers

import rx.Observable
import rx.functions.Func1

internal class OfflineSizeCheckFunc(private val controller: ShelfController) : Func1<Long, Observable<out OfflineService.OfflineType>> {
    override fun call(l: Long): Observable<out OfflineService.OfflineType>? {
        // Downloads under 5 MB go ahead on mobile data without asking
        val offlineType: Observable<out OfflineService.OfflineType>? = if (l > 0) {
            // 5 * 1024 * 1024 is 5,242,880 bytes: a size of 5,242,879 takes this branch and
            // 5,242,880 does not.
            if (l < 5 * 1024 * 1024) {
                Observable.just(OfflineService.OfflineType.OFFLINE_IN_MOBILE)
            } else if (!Networks.isNetworkConnected(controller.mParent.context)) {
                Toasts.s(R.string.offline_mode_network_error)
                Observable.just(OfflineService.OfflineType.FORBIDDEN_OFFLINE)
            } else {
                // The dialog runs on the controller's scheduler, and OfflineTypeFunc maps the
                // pressed button to an offline type.
                Observable.just(true).observeOn(WRSchedulers.context(controller)).flatMap(OfflineTipDialogFunc(controller, l)).map(OfflineTypeFunc)
            }
        } else {
            Observable.just(OfflineService.OfflineType.OFFLINE_IN_WIFI)
        }
        return offlineType
    }

}
