/*
 * Runs after the delay scheduled by the load subscriber. It shows the empty view only when the
 * adapter still holds no items, so reviews loaded during the wait keep their pages.
 */
package com.tencent.calvaza.fm.fragment

import android.util.Log
import com.tencent.calvaza.util.WRLog

internal class BaseFMFragmentGetLoadSubscriberOnNext(private val subscriber: BaseFMFragmentGetLoadSubscriber) : Runnable {

    override fun run() {
        if (subscriber.fragment.fmAdapter.realCount <= 0) {
            WRLog.log(Log.INFO, subscriber.fragment.TAG, subscriber.tagForDebug + " showEmpty,columnName:" + subscriber.fragment.mAudioColumn.get().columnName)
            subscriber.fragment.showEmpty()
        }
    }
}
