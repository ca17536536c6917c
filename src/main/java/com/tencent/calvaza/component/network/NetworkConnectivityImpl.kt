/*
 * Follows the system default network through a registered NetworkCallback and turns its
 * NetworkCapabilities into NetworkState values. The stateFlow starts from a synchronous fetch.
 * After subscribe, callback jobs overwrite it on capability changes and, one second later, on
 * loss. Each callback cancels the previous pending job, so only the latest event's update lands,
 * and onAvailable cancels a pending loss update.
 */
package com.tencent.calvaza.component.network

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.SystemClock
import androidx.annotation.RequiresApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * 基于 ConnectivityManager.NetworkCallback 监听默认网络的变化
 * 网络丢失时延迟一段时间再更新状态，以容忍短暂的通知抖动
 */
@RequiresApi(Build.VERSION_CODES.N)
class NetworkConnectivityImpl(
    context: Context, cm: ConnectivityManager
) : NetworkConnectivityBaseImpl(
    context, cm
) {

    private val networkCallback = ConnectivityCallback()

    /**
     * Seeded with a live fetch. If that throws, it starts as NONE, disconnected, with an empty
     * uuid and zero time.
     */
    override val stateFlow: MutableStateFlow<NetworkState> =
        MutableStateFlow(
            try {
                fetchNetworkState()
            } catch (t: Throwable) {
                NetworkState(NetworkType.NONE, false, "", 0)
            }
        )

    private inner class ConnectivityCallback :
        ConnectivityManager.NetworkCallback() {
        private var updateJob: Job? = null
        // The SupervisorJob keeps one failing update from cancelling the scope, so later callbacks
        // can still launch. Updates run on the IO dispatcher.
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        @TargetApi(Build.VERSION_CODES.M)
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // Cancelling here stops a loss reported just before this network became available from
            // publishing NONE later.
            updateJob?.cancel()
            updateJob = null
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            updateJob?.cancel()
            updateJob = scope.launch {
                val uuid = network.toString()
                stateFlow.value = fetchNetworkStateByCapabilities(networkCapabilities, uuid)
            }
        }

        override fun onLost(network: Network) {
            updateJob?.cancel()
            updateJob = scope.launch {
                // The one-second wait lets a following onAvailable or onCapabilitiesChanged cancel
                // this job, so a brief drop never reaches the flow.
                delay(1000)
                stateFlow.value = NetworkState(NetworkType.NONE, false, "", 0)
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("InlinedApi")
    internal fun fetchNetworkStateByCapabilities(
        networkCapabilities: NetworkCapabilities,
        uuid: String
    ): NetworkState {
        val result: NetworkState
        // Without the INTERNET capability the result is NONE, disconnected, with time 0. Otherwise
        // the type is chosen by checking WIFI, then CELLULAR, then falling back to UNKNOWN, and
        // isConnected follows VALIDATED with the time taken from elapsedRealtime. Example: a
        // validated network with both Wi-Fi and cellular transports reports WIFI, connected.
        if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            result = NetworkState(NetworkType.NONE, false, uuid, 0)
        } else {
            result = if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                NetworkState(
                    NetworkType.WIFI,
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                    uuid,
                    SystemClock.elapsedRealtime()
                )
            } else {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    NetworkState(
                        NetworkType.CELLULAR,
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                        uuid,
                        SystemClock.elapsedRealtime()
                    )
                } else {
                    NetworkState(
                        NetworkType.UNKNOWN,
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                        uuid,
                        SystemClock.elapsedRealtime()
                    )
                }
            }
        }
        return result
    }

    /**
     * 获取网络状态
     * 不包含函数进入的cache判断，完全取当前时间
     */
    override fun fetchNetworkState(): NetworkState {
        // No active network yields NONE with an empty uuid. Null capabilities yield UNKNOWN, and a
        // second throw from getNetworkCapabilities propagates to the caller.
        val network = cm.activeNetwork
        if (network == null) {
            return NetworkState(NetworkType.NONE, false, "", 0)
        }

        val networkCapabilities = tryWithTimes(2) { // 2次尝试以减小特殊情况发生
            cm.getNetworkCapabilities(network)
        } ?: return NetworkState(NetworkType.UNKNOWN, false, "", 0)

        // The network's toString value serves as the uuid, matching what the callback passes.
        val uuid = network.toString()

        return fetchNetworkStateByCapabilities(networkCapabilities, uuid)
    }

    /**
     * 监听系统的通知
     */
    override fun subscribe() {
        // The flag makes repeated calls no-ops. It is set before registering, so it stays true
        // even if registration throws.
        if (subscribed) {
            return
        }
        subscribed = true
        try {
            cm.registerDefaultNetworkCallback(networkCallback)
        } catch (e: Throwable) {
        }
    }

    override fun unsubscribe() {
        if (!subscribed) {
            return
        }
        // Cleared before unregistering, so a later subscribe registers the callback again.
        subscribed = false
        try {
            cm.unregisterNetworkCallback(networkCallback)
        } catch (e: Throwable) {
        }
    }

    override fun shouldForceRefresh(): Boolean {
        return false // 这个实现不需要主动刷新
    }

}
