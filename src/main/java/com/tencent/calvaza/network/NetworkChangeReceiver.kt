/*
 * Turns each connectivity broadcast into three flags read fresh from NetworkUtil rather than from
 * the intent. It then fans them out in a fixed order: a log line, the NetworkChangedWatcher
 * observers, KVLog report counters and finally the replaceable onReceive hook.
 */
package com.tencent.calvaza.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.networkutil.NetworkType
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.osslog.kvLog.KVLog

import moai.core.watcher.Watchers

class NetworkChangeReceiver : BroadcastReceiver() {
    companion object {
        private val TAG = "NetworkChangeReceiver"
        /**
         * Hook called last on every broadcast with the same three flags. It defaults to a no-op so
         * the receiver works before anything assigns it, and internal visibility keeps assignment
         * within this module.
         */
        internal var onReceive: (isNetworkConnected: Boolean,
                                 isWifi: Boolean,
                                 isMobile: Boolean) -> Unit =
                {_: Boolean, _:Boolean, _:Boolean -> Unit}
    }

    override fun onReceive(context: Context, intent: Intent) {
        val isWifi = NetworkUtil.getNetworkType() == NetworkType.WIFI
        // Mobile covers only the 2G, 3G and 4G types, so any other connected type leaves both
        // isWifi and isMobile false while isNetworkConnected is true.
        val isMobile = NetworkUtil.getNetworkType() == NetworkType.MOBLIE_2G
                || NetworkUtil.getNetworkType() == NetworkType.MOBLIE_3G
                || NetworkUtil.getNetworkType() == NetworkType.MOBLIE_4G
        val isNetworkConnected = NetworkUtil.isNetworkConnected()

        ELog.log(Log.INFO,
                TAG,
                "NetworkChangeReceiver wifi:" + isWifi + " mobile:" + isMobile + " network connect:" + isNetworkConnected)
        Watchers.of(NetworkChangedWatcher::class.java).onNetworkChanged(isNetworkConnected, isWifi, isMobile)
        if (isWifi) {
            KVLog.NetworkVerb.NETWORK_CHANGE_CONNECTED_WIFI.report()
        }
        if (isMobile) {
            KVLog.NetworkVerb.NETWORK_CHANGE_CONNECTED_MOBILE.report()
        }
        if (isNetworkConnected) {
            KVLog.NetworkVerb.NETWORK_CHANGE_CONNECTED.report()
        } else {
            KVLog.NetworkVerb.NETWORK_CHANGE_CONNECTED.report()
        }
        onReceive(isNetworkConnected, isWifi, isMobile)
    }

}
