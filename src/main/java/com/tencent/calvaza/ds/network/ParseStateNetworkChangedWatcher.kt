/*
 * Tracks the device's network kind as a state flow, set from NetworkUtil on construction and again
 * on each bind. While bound through Watchers, onNetworkChanged callbacks replace the value; an
 * atomic flag makes repeated bind or unBind calls return false.
 */
package com.tencent.calvaza.ds.network

import com.tencent.calvaza.ds.remote.NetworkState
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.networkutil.NetworkUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import moai.core.watcher.Watchers

class ParseStateNetworkChangedWatcher : NetworkChangedWatcher {

    /**
     * Only the caller that flips this flag registers or unregisters, even when calls race.
     */
    private val isBindRef = AtomicBoolean(false)

    private val innerNetworkStateFlow: MutableStateFlow<NetworkState> = MutableStateFlow(getCurrentNetworkState())

    private fun getCurrentNetworkState(): NetworkState {
        // Connection is checked first, so a connected link that is neither wifi nor mobile maps to
        // other.
        return if(!NetworkUtil.isNetworkConnected()) NetworkState.none else
            if(NetworkUtil.isWifiConnected()) NetworkState.wifi else
                if (NetworkUtil.isMobileConnected()) NetworkState.cellular else
                    NetworkState.other
    }

    fun bind(): Boolean {
        return if(isBindRef.compareAndSet(false, true)) {
            // 每次bind，为了确保数据是最新的，我们去刷新一次数据
            innerNetworkStateFlow.value = getCurrentNetworkState()
            Watchers.bind(this)
            true
        } else false
    }

    val networkState: NetworkState
        get() = innerNetworkStateFlow.value

    val networkStateFlow: StateFlow<NetworkState> get() = innerNetworkStateFlow

    /**
     * Same mapping as getCurrentNetworkState, but from the callback's flags instead of a fresh
     * query.
     */
    override fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean) {
        innerNetworkStateFlow.value = if(!isConnected) NetworkState.none else
            if(isWifi) NetworkState.wifi else
                if (isMobile) NetworkState.cellular else NetworkState.other
    }

    fun unBind(): Boolean {
        // Returns false when not bound, so an extra unBind leaves Watchers untouched.
        return if(isBindRef.compareAndSet(true, false)) {
            Watchers.unbind(this)
            true
        } else false
    }

}
