/*
 * Turns Android network callbacks into app-wide connect and disconnect events. A
 * validated-capability update moves the internal flag from disconnected to connected, and only on
 * that change reads wifi and mobile state, logs, notifies every NetworkChangedWatcher with true,
 * and calls the replaceable onAvailable hook; later capability updates while connected do nothing.
 * onLost notifies watchers with false only if the flag was set, then clears it, so connect and
 * lose events alternate.
 */
package com.tencent.calvaza.network

import android.annotation.TargetApi
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.networkutil.NetworkUtil
import moai.core.watcher.Watchers

@TargetApi(Build.VERSION_CODES.M)
class WRNetworkCallBack : ConnectivityManager.NetworkCallback() {

    private val TAG = "NetworkChangeReceiver"
    /**
     * Starts false, so the first validated update after creation always counts as a connect.
     */
    private var isNetworkConnect = false

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            if (!isNetworkConnect) {
                val isWifiConnected = NetworkUtil.isWifiConnected()
                val isMobileConnected = NetworkUtil.isMobileConnected()
                ELog.log(4, TAG, "onAvailable wifi:$isWifiConnected mobile:$isMobileConnected")
                Watchers.of(NetworkChangedWatcher::class.java).onNetworkChanged(true, isWifiConnected, isMobileConnected)
                onAvailable(isWifiConnected, isMobileConnected)
            }
            isNetworkConnect = true
        }
    }

    override fun onLost(network: Network) {
        if (isNetworkConnect) {
            val isWifiConnected = NetworkUtil.isWifiConnected()
            val isMobileConnected = NetworkUtil.isMobileConnected()
            ELog.log(4, TAG, "onLost $isWifiConnected $isMobileConnected")
            Watchers.of(NetworkChangedWatcher::class.java).onNetworkChanged(false, isWifiConnected, isMobileConnected)
        }
        isNetworkConnect = false
    }

    companion object {
        /**
         * No-op by default; a module can install a handler, which gets the wifi flag then the
         * mobile flag.
         */
        internal var onAvailable: (Boolean, Boolean) -> Unit = { _: Boolean, _: Boolean -> }
    }
}
