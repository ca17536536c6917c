/*
 * Publishes the device's network state through a state flow, built from ConnectivityManager's
 * active-network info and connectivity broadcasts. Construction takes an initial snapshot with
 * fetchNetworkState. After subscribe registers the receiver, each connectivity broadcast replaces
 * the flow value with a fresh snapshot. shouldForceRefresh tells callers when the held snapshot is
 * over ten seconds old. subscribe and unsubscribe both check and flip the subscribed flag, so
 * repeated calls neither register nor unregister the receiver twice.
 */
package com.tencent.calvaza.component.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.SystemClock
import kotlin.Lazy
import kotlinx.coroutines.flow.MutableStateFlow

class NetworkConnectivityLegacyImpl(
        context: Context,
        cm: ConnectivityManager
) : NetworkConnectivityBaseImpl(context, cm) {

    final override val stateFlow: MutableStateFlow<NetworkState>

    private val receiver = ConnectivityReceiver()
    /**
     * Looked up on first use from the application context. A failed lookup, or a service of
     * another type, yields null, which getWifiSSid turns into an empty string.
     */
    private val wifiManagerLazy: Lazy<WifiManager?> = lazy {
        try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE)
            wifiManager as? WifiManager
        } catch (e:Exception){
            null
        }
    }


    init {
        // If the first fetch throws, the flow starts at a disconnected snapshot whose update time
        // is 0.
        val result = runCatching {
            fetchNetworkState()
        }
        stateFlow = MutableStateFlow(
                if (result.isFailure) {
                    NetworkState(NetworkType.NONE, false, "", 0)
                } else {
                    result.getOrThrow()
                }
        )
    }

    private fun getWifiManager(): WifiManager? {
        return wifiManagerLazy.value
    }

    private fun getWifiSSid(): String {
        return try {
            getWifiManager()?.connectionInfo?.ssid ?: ""
        } catch (ignored: Throwable) {
            ""
        }
    }

    /**
     * No active network, or one that is not connected, gives NONE with time 0. Only WIFI snapshots
     * carry the SSID.
     */
    override fun fetchNetworkState(): NetworkState {
        val networkInfo = cm.activeNetworkInfo
        return if (networkInfo == null) {
            NetworkState(NetworkType.NONE, false, "", 0)
        } else if (!networkInfo.isConnected) {
            NetworkState(NetworkType.NONE, false, "", 0)
        } else if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
            NetworkState(NetworkType.WIFI, networkInfo.isAvailable, getWifiSSid(), SystemClock.elapsedRealtime())
        } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
            NetworkState(NetworkType.CELLULAR, networkInfo.isAvailable, "", SystemClock.elapsedRealtime())
        } else {
            NetworkState(NetworkType.UNKNOWN, networkInfo.isAvailable, "", SystemClock.elapsedRealtime())
        }
    }

    override fun shouldForceRefresh(): Boolean {
        //10秒没有获得有效的network变化回调认为需要刷新一次网络状态
        val now = SystemClock.elapsedRealtime()
        // Disconnected snapshots hold time 0, so at an uptime of 12000 ms the difference is 12000
        // and a refresh is asked for. A snapshot stamped at 5000 ms stays fresh until 15000 ms.
        return stateFlow.value.let { now - it.updateTime > 10000 }
    }

    override fun subscribe() {
        if (subscribed) {
            return
        }
        subscribed = true
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun unsubscribe() {
        if (!subscribed) {
            return
        }
        subscribed = false
        context.unregisterReceiver(receiver)
    }

    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent?) {
            if (intent != null && intent.action != null && intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                try {
                    // StateFlow keeps its current value when given an equal one, and equality
                    // ignores updateTime. An unchanged network therefore keeps its earlier time. A
                    // throwing fetch leaves the old value in place.
                    stateFlow.value = fetchNetworkState()
                } catch (ignored: Throwable) { }
            }
        }
    }
}
