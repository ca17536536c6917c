/*
 * Maps the button id returned by the tip dialog to an offline type.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.offline.model.OfflineService

import rx.functions.Func1

internal object OfflineTypeFunc : Func1<Int?, OfflineService.OfflineType> {
    override fun call(integer: Int?): OfflineService.OfflineType {
        // A null id or any other id, such as cancel, forbids offline download.
        return if (integer != null && integer == R.string.download_in_mobile) {
            OfflineService.OfflineType.OFFLINE_IN_MOBILE
        } else {
            OfflineService.OfflineType.FORBIDDEN_OFFLINE
        }
    }
}
